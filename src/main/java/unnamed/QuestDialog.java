/*
 * Drives a chapter-based quest. It loads dialog tables for the current chapter and stage from
 * resources, counts game events toward the chapter's target, and updates town NPC task markers.
 * handleAction adds progress only for the event the current chapter cares about. checkTask
 * refreshes markers when the stage changes. It also moves stage 1 to stage 2 once progress reaches
 * targets[chapter], then reloads chat.
 */
package unnamed;

import com.liu.game.MainMidlet;

import java.io.DataInputStream;
import java.io.InputStream;

public final class QuestDialog{
    public String[][] chatMain;
    public String[][] chatSide;
    public String[][] chatReward;
    public String[][] chatHint;
    public String[][] chatExtra;
    public int chapter=0;
    public int progress=0;
    public int[] stages;
    public int[] counts;
    /**
     * Indexed by chapter; chapters 2 and 7 add the passed amount, the others add one per matching
     * event.
     */
    public int[] targets={10,20,500,20,1,10,20,1000,20,1};
    //每个章节对应的任务角色在townNpcs中的下标
    public int[] linkedSlots;
    /**
     * Starting at -1 makes the first checkTask refresh the NPC markers.
     */
    private int lastStage = - 1;

    /**
     * Loads five tables, person 0-4, e.g. /chat/0_0_0.chat to /chat/0_0_4.chat for chapter 0,
     * stage 0.
     */
    public final void loadChat(){
        chatMain=loadChatTable(chapter,stages[chapter],0);
        chatSide=loadChatTable(chapter,stages[chapter],1);
        chatReward=loadChatTable(chapter,stages[chapter],2);
        chatHint=loadChatTable(chapter,stages[chapter],3);
        chatExtra=loadChatTable(chapter,stages[chapter],4);
    }

    public QuestDialog(){
        linkedSlots=new int[10];
        linkedSlots[0]=1;
        linkedSlots[2]=4;
        linkedSlots[3]=1;
        linkedSlots[5]=1;
        linkedSlots[7]=4;
        linkedSlots[8]=1;
        lastStage=-1;
        // counts and stages must exist before loadChat, which reads stages and writes
        // counts[person].
        counts=new int[5];
        stages=new int[10];
        chapter=0;
        new Menu(3);
        loadChat();
    }

    private void addProgress(int amount){
        progress+=amount;
    }

    public final void checkTask(){
        // Refreshing on any stage change, not only the 1-to-2 step, keeps markers in step with
        // stages set elsewhere.
        if(lastStage!=stages[chapter]){
            refreshPanels();
            lastStage=stages[chapter];
        }
        if(stages[chapter]==1&&progress>=targets[chapter]){
            stages[chapter]=2;
            GameScreen.showToast("已达到任务条件");
            loadChat();
            refreshPanels();
        }
    }

    /**
     * Format: int rows, int cols, an int stored in counts[person], then rows*cols UTF strings row
     * by row. On any exception it prints the trace and returns null or a partly filled table.
     */
    private String[][] loadChatTable(int chapter,int stage,int person){
        String[][] temp=null;
        try{
            int cols=0;
            InputStream is=getClass().getResourceAsStream("/chat/"+String.valueOf(chapter)+"_"+String.valueOf(stage)+"_"+String.valueOf(person)+".chat");
            DataInputStream dis=new DataInputStream(is);
            int rows=dis.readInt();
            cols=dis.readInt();
            counts[person]=dis.readInt();
            temp=new String[rows][cols];
            for(int i=0;i<rows;i++)
                for(int j=0;j<cols;j++){
                    temp[i][j]=dis.readUTF();
                }
            dis.close();
            is.close();
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return temp;
    }

    /**
     * Event codes differ per chapter; amount is read only in chapters 2 and 7.
     */
    public final void handleAction(int event,int amount){
        switch(chapter){
            case 0:
                if(event==1){
                    addProgress(1);
                }
                break;
            case 1:
                if(event==2){
                    addProgress(1);
                }
                break;
            case 2:
                addProgress(amount);
                break;
            case 3:

                if(event==3){
                    addProgress(1);
                }
                break;
            case 4:
                if(event==7){
                    addProgress(1);
                }
                break;
            case 5:
                if(event==4){
                    addProgress(1);
                }
                break;
            case 6:
                if(event==5){
                    addProgress(1);
                }
                break;
            case 7:
                addProgress(amount);
                break;
            case 8:
                if(event==6){
                    addProgress(1);
                }
                break;
            case 9:
                if(event==8){
                    addProgress(1);
                }
        }
    }

    /**
     * Resets every NPC to state 3, then gives the chapter's linked NPC the current stage.
     */
    public final void refreshPanels(){
        if(MainMidlet.stage.townNpcs!=null){
            for(int x=0;x<MainMidlet.stage.townNpcs.length;x++){
                MainMidlet.stage.townNpcs[x].setTaskState(3);
                MainMidlet.stage.townNpcs[linkedSlots[chapter]].setTaskState(3);
            }
            if(MainMidlet.stage.townNpcs[linkedSlots[chapter]]!=null)
                MainMidlet.stage.townNpcs[linkedSlots[chapter]].setTaskState(stages[chapter]);
        }
    }
}
