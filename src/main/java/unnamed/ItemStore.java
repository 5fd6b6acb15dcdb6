/*
 * Counts owned potion and equipment items by type and quality, and keeps the best copy of each
 * equipment type. addItem maps item[0] to a typeNames index and item[1] to a qualityNames index.
 */
package unnamed;

public final class ItemStore{
public String[] typeNames={"法力药","回复药","生命药","护甲","头盔","剑","手套","鞋子","护身符"};
    private String[] qualityNames={"普通","扩展","精英","极品"};
    public int[] counts;
    public String[][] items=null;

    public ItemStore(){
        counts=new int[33];
        // One row for each equipment type 3-8, with 12 columns per item.
        items=new String[6][12];
    }

    //药品按 类型*3+品质 计数,装备按 (类型-3)*4+品质+9 计数并保留最好的一件
    public final void addItem(String[] item){
        int type=-1;//the type of item
        for(int a=0;a<typeNames.length;a++){
            if(item[0].equals(typeNames[a])){
                type=a;
                break;
            }
        }
        System.out.println("leixing:"+type);
        int quality=qualityOf(item);
        // E.g. 回复药 at quality 精英 gives 1*3+2 = 5; 剑 at 精英 gives (2<<2)+2+9 = 19, inside the 33
        // slots.
        if(type<3){
            counts[(type * 3)+quality]++;
        }else{
            counts[(type-3 << 2)+quality+9]++;
            // The first item of a type is stored outright.
            if(items[type-3][1]==null){
                for(int i=0;i<12;i++){
                    items[type-3][i]=item[i];
                }
                return;
            } 
            // Equal quality also replaces, so the newest of the best tier is kept.
            if(findQuality(items[type-3][1])<=quality){
                for(int i=0;i<12;i++){
                    items[type-3][i]=item[i];
                }
            }
        }
    }    
    private int qualityOf(String[] tmp){
        for(int j=0;j<qualityNames.length;j++){
            if(tmp[1].equals(qualityNames[j])){
                return j;
            }
        }
        // Unknown quality yields -1.
        return -1;
    }

    private int findQuality(String tmp){
        for(int j=0;j<4;j++){
            if(tmp.equals(qualityNames[j])){
                return j;
            }
        }
        return -1;
    }
}
