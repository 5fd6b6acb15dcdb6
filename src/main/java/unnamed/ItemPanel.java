/*
 * Shows a scrollable two-column table of items, with name and price, and a highlighted selection
 * row. A scroll bar flashes when the list hits either end, and an optional detail popup lists the
 * selected item's attributes that are not "0". Buying and selling go against a Hero. Each item is
 * a 12-string row whose columns follow attrLabels: column 2 is the name and column 11 the price.
 * moveSelection keeps selectedRow and scrollOffset in range and derives selectedIndex, which
 * paint, scrollDetail, buyItem and sellItem all read. buyItem and sellItem only set a message and
 * countdown, which paint shows inside the detail popup, counting down once per call.
 */
package unnamed;

import com.liu.game.MainMidlet;

import javax.microedition.lcdui.Graphics;

public final class ItemPanel{
    //类别、品质、名称、攻击、防御、生命、法力、技能、回血、回法、全部、价格
    private String[] attrLabels={"类别:","品质:","名称:","攻击:","防御:","生命:","法力:","技能:","回血:","回法:","全部:","价格:"};
    private String title;//面板的标题
    private String[][] items;//物品列表
    private int visibleRows;//显示的行数
    /**
     * Width is taken from MainMidlet.screenType, the same value paint compares against 128, 176
     * and 240.
     */
    private int screenWidth=MainMidlet.screenType,screenHeight=MainMidlet.screenHeight;
    /**
     * Pixel height shared by table rows, detail lines and the detail scroll limit.
     */
    private int rowHeight=20;
    /**
     * Index of the item shown in the top visible row, so selectedIndex = selectedRow +
     * scrollOffset.
     */
    private int scrollOffset=0;
    private int selectedRow=0;//当前选中的行号
    private int itemCount=0;//物品的数量	
    /**
     * Set by moveSelection when scrolling past either end; paint alternates red and black for
     * flashCount calls: with 4, red on 4 and 2, black on 3 and 1, then it resets to 4.
     */
    private boolean flashing;
    private int flashCount=4;
    private boolean detailVisible;
    /**
     * Zero or negative pixel offset added to every detail line; scrollDetail clamps it.
     */
    public int detailScroll=0;
    private int selectedIndex=0;
    public String buyLabel="购买";
    public String priceLabel="价格";
    private String message;
    /**
     * Paint calls left to show message; showMessage sets it to 10.
     */
    private int messageTimer;

    public ItemPanel(String title,int visibleRows){
        messageTimer=0;
        this.title=title;
        this.visibleRows=visibleRows;
    }

    /**
     * Unlike setItems, this constructor needs a non-null array to take its length.
     */
    public ItemPanel(String title,String[][] items,int visibleRows){
        messageTimer=0;
        this.title=title;
        this.items=items;
        this.visibleRows=visibleRows;
        itemCount=items.length;
    }

    public final void setItems(String[][] items){
        this.items=items;
        if(items==null){
            itemCount=0;
            return;
        }
        itemCount=items.length;
        // A zero move only re-clamps: with selectedRow 3, offset 0 and a new 2-item list,
        // selectedRow becomes 2-1-0 = 1.
        moveSelection(0);
    }

        // 绘制
    public final void paint(Graphics g) {
        int y = 10;
        if(MainMidlet.screenType==128) y=4;
        if(MainMidlet.screenType==176) y=40;
        if(MainMidlet.screenType==240) y=100;
        MainMidlet.menu.background.render(g);

        g.setColor(0x000000);
        String title=this.title;
        String[][] item=this.items;
        int visibleRows=this.visibleRows;

        g.setColor(0xfff000);
        // Highlight sits two rows below the top, past the title and header rows.
        g.fillRect(6,y+rowHeight*2+rowHeight*selectedRow,screenWidth-12-6,rowHeight);
        g.setColor(0x000000);

        // visibleRows+3 lines bound the title row, header row and visibleRows item rows.
        for(int i=0;i<visibleRows+3;i++){
            g.drawLine(6,y+i*rowHeight,screenWidth-12,y+i*rowHeight);
        }
        g.drawLine(6,y,6,y+(2+visibleRows)*rowHeight);
        // Middle divider starts one row down so the title row spans the full width.
        g.drawLine(screenWidth>>1,y+rowHeight,screenWidth>>1,y+(2+visibleRows)*rowHeight);
        g.drawLine(screenWidth-12,y,screenWidth-12,y+(2+visibleRows)*rowHeight);

        // Anchor 17 is HCENTER|TOP in MIDP Graphics; later 20 is LEFT|TOP, 36 LEFT|BOTTOM and 40
        // RIGHT|BOTTOM.
        g.drawString(title,screenWidth>>1,y+4,17);
        g.drawString("名称",screenWidth>>2,y+1+rowHeight+4,17);
        g.drawString(priceLabel,(screenWidth>>2)*3,y+1+rowHeight+4,17);

        if(itemCount!=0){
            for(int i=0;i<visibleRows;i++){
                int itemIndex=scrollOffset+i;
                // Skips empty rows when the list is shorter than the visible area.
                if(itemIndex<0||itemIndex>item.length-1) continue;
                g.drawString(item[itemIndex][2],screenWidth>>2,y+1+rowHeight*2+i*rowHeight+4,17);
                g.drawString(item[itemIndex][11],(screenWidth>>2)*3,y+1+rowHeight*2+i*rowHeight+4,17);
            }

            //滚动条
            int barHeight = (2+visibleRows)*rowHeight;
            int barX=screenWidth-6,barY=y;
            int length = barHeight/itemCount;
            g.setColor(0x000000);
            g.drawLine(barX,barY,barX,barY+barHeight);
            if(flashing!=false){
                if(flashCount %2==0){
                    g.setColor(0xff0000);
                }else{
                    g.setColor(0x000000);
                }
                flashCount--;
                if(flashCount==0){
                    flashing=false;
                    flashCount=4;
                }
            }
            // The last item pins the 16-px thumb to the bar's bottom instead of stepping past it.
            if(selectedIndex<itemCount-1){
                g.fillRect(barX-2,barY+length*selectedIndex,4,16);
            }else{
                g.fillRect(barX-2,barY+barHeight-15,4,16);
            }
        }else{
            g.drawString("无装备",screenWidth>>2,y+1+rowHeight*2+4,17);
            g.drawString("零",(screenWidth>>2)*3,y+1+rowHeight*2+4,17);
        }
        // The popup is drawn over the table and takes the place of the soft keys.
        if(detailVisible){
Graphics tg=g;
    tg.setColor(0xfff000);
    tg.fillRoundRect(10,10,screenWidth-20,screenHeight-20,20,20);
    tg.setColor(0x000000);
    tg.drawRoundRect(10,10,screenWidth-20,screenHeight-20,20,20);
    
    tg.drawLine(20,32,screenWidth-20,32);
    tg.drawLine(20,screenHeight-32,screenWidth-20,screenHeight-32);
    tg.setColor(0x0000ff);
    if(item!=null){
        if(item[selectedIndex][0]!=null)
            tg.drawString(item[selectedIndex][2],screenWidth>>1,12,17);
    }
    int attr=0;
    tg.drawString(buyLabel,15,screenHeight-12,36);
    tg.drawString("返回",screenWidth-15,screenHeight-12,40);
    // Clipping to the band between the two separator lines keeps scrolled lines from spilling; the
    // full screen is restored afterwards.
    tg.setClip(20,30,screenWidth-20,screenHeight-60);
    if(item!=null){
        for(int i=0;i<item[0].length;i++){
            if(item[selectedIndex][0]!=null){
                if(!item[selectedIndex][i].equals("0")){
                    attr++;
                    
                    if(i!=11){
                        tg.drawString(attrLabels[i],20,34+rowHeight*(attr-1)+detailScroll,20);
                    }
                    if(i!=11){
                        tg.drawString(item[selectedIndex][i],55,34+rowHeight*(attr-1)+detailScroll,20);
                    }
                }
            }else{
                tg.drawString("无内容",20,33+rowHeight,20);
            }
        }
    }else{
                tg.drawString("无内容",20,33+rowHeight,20);
    }
    tg.setClip(0,0,screenWidth,screenHeight);
    // The message only appears while the popup is open, lasting 10 paints.
    if(messageTimer>0){    
        messageTimer--;
        tg.setColor(0x000000);
        tg.fillRect(0,screenHeight/2-20,screenWidth,20);
        tg.setColor(0xffffff);
        if(message!=null)
            tg.drawString(message,screenWidth>>1,screenHeight/2-20,17);
    }
        }else{
            MainMidlet.menu.drawSoftKeys(g,"查看","返回");
        }
    }

    /**
     * y is a row delta. With 5 visible rows, 8 items, row 4 and offset 3, +1 gives row 5, clamped
     * to 4; offset 4 exceeds 8-5 = 3, so it returns to 3 and the bar flashes.
     */
    public final void moveSelection(int y){
        selectedRow+=y;
        if(selectedRow>(visibleRows-1)){
            selectedRow=visibleRows-1;
            scrollOffset++;
            if(scrollOffset>itemCount-visibleRows){
                scrollOffset=itemCount-visibleRows;
                flashing=true;
            }
        }
        // Stops the selection below the last item when fewer items than rows exist, e.g. 3 items:
        // row 3 becomes 2.
        if(selectedRow+scrollOffset>itemCount-1) selectedRow=itemCount-1-scrollOffset;
        if(selectedRow<0){
            selectedRow=0;
            scrollOffset--;
            if(scrollOffset<0){
                scrollOffset=0;
                flashing=true;
            }
        }
        selectedIndex=selectedRow+scrollOffset;
    }

    public final void setShowDetail(boolean visible){
        detailVisible=visible;
    }

    public final boolean isShowDetail(){
        return detailVisible;
    }

    /**
     * The lower bound is -(attr*20 - screenHeight + 60), truncated to a multiple of 10: attr 12
     * and height 208 give 92, so -90. When content fits, the bound is positive and the second
     * check pins the scroll at 0.
     */
    public final void scrollDetail(int y){
        detailScroll+=y;
        int attr=0;
        for(int i=0;i<items[0].length;i++){
            if(!items[selectedIndex][i].equals("0"))
                attr++;
        }
        if(detailScroll<-(attr*rowHeight-screenHeight+20*3))
            detailScroll=-(attr*rowHeight-screenHeight+20*3)/10*10;
        if(detailScroll>0) detailScroll=0;
    }

    public final void buyItem(Hero hero){
        // Gold is checked before the item goes into hero.potions and the price is deducted.
        int price=Integer.parseInt(items[selectedIndex][11]);
        if(hero.stats.getGold()>=price){
            showMessage("成功购买:"+items[selectedIndex][2]);
            hero.potions.addItem(items[selectedIndex]);
            hero.stats.addGold(-price);
        }else{
            showMessage("钱不够 无法购买");
        }
    }

    public final void sellItem(Hero hero){
        int price =0;
        if(items==null||items[selectedIndex]==null){
            showMessage("没有物品出售!");
            return;
        }
        //依次在装备、药品、饰品表中查找出售价格
        String[] tmp=items[selectedIndex];
        // Price comes from the first match in the order gear, potions, accessories; it stays 0 if
        // none match.
        boolean found=false;
        for(int i=0;i<MainMidlet.stage.hero.input.getGearTable().length;i++){
            if(tmp[0]==MainMidlet.stage.hero.input.getGearTable()[i][0]&&tmp[1]==MainMidlet.stage.hero.input.getGearTable()[i][1]){
                price =Integer.parseInt(MainMidlet.stage.hero.input.getGearTable()[i][11]);
                found=true;
                break;
            }
        }
        if(!found){
            for(int i=0;i<MainMidlet.stage.hero.input.getPotionTable().length;i++){
                if(tmp[0]==MainMidlet.stage.hero.input.getPotionTable()[i][0]&&tmp[1]==MainMidlet.stage.hero.input.getPotionTable()[i][1]){
                    price =Integer.parseInt(MainMidlet.stage.hero.input.getPotionTable()[i][11]);
                    found=true;
                    break;
                }
            }
        }
        if(!found){
            for(int i=0;i<MainMidlet.stage.hero.input.getAccessoryTable().length;i++){
                if(tmp[0]==MainMidlet.stage.hero.input.getAccessoryTable()[i][0]&&tmp[1]==MainMidlet.stage.hero.input.getAccessoryTable()[i][1]){
                    price =Integer.parseInt(MainMidlet.stage.hero.input.getAccessoryTable()[i][11]);
                    break;
                }
            }
        }
        //物品计数下标:药品0-8,装备9-20,饰品21-32
        int tmpslot =-1;
        tmp=items[selectedIndex];
        for(int i=0;i<MainMidlet.stage.hero.input.getPotionTable().length;i++){
            if(tmp[0]==MainMidlet.stage.hero.input.getPotionTable()[i][0]&&tmp[1]==MainMidlet.stage.hero.input.getPotionTable()[i][1]){
                tmpslot=i;
                break;
            }
        }
        if(tmpslot<0){
            for(int i=0;i<MainMidlet.stage.hero.input.getGearTable().length;i++){
                if(tmp[0]==MainMidlet.stage.hero.input.getGearTable()[i][0]&&tmp[1]==MainMidlet.stage.hero.input.getGearTable()[i][1]){
                    tmpslot=i+9;
                    break;
                }
            }
        }
        if(tmpslot<0){
            for(int i=0;i<MainMidlet.stage.hero.input.getAccessoryTable().length;i++){
                if(tmp[0]==MainMidlet.stage.hero.input.getAccessoryTable()[i][0]&&tmp[1]==MainMidlet.stage.hero.input.getAccessoryTable()[i][1]){
                    tmpslot=i+9+12;
                    break;
                }
            }
        }
        // With no slot found, neither counts nor gold change.
        if(tmpslot>=0){
            hero.potions.counts[tmpslot]--;
            hero.stats.addGold(price);
            showMessage("获得金币"+price);
        }else{
            showMessage("物品有错!");
        }
    }

    private void showMessage(String message){
        this.message=message;
        messageTimer=10;
    }
}
