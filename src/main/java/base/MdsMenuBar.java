/*
 * Builds the JavaScript text of a folder-tree menu (insFld/gFld/insDoc/gLnk calls) from program
 * rows. The rows come either from the database, for the roles of a login token, or from a test CSV
 * file. Both loaders refill the shared menuData and functionList. toMenuItems then turns each row
 * into Hashtable nodes plus three per-menu lookup tables, and toJsTree turns those into script
 * lines. Because this shared state is rebuilt on each call, the loaders are synchronized on the
 * instance. The last result is kept in menuBar under MenuBar or Test.
 */
package base;

import com.mds.nfa9501.SE.Utility;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.apache.log4j.Logger;

public class MdsMenuBar {
    private static Logger logger = Logger.getLogger(MdsMenuBar.class.getName());

    /**
     * Created lazily in getInstance. The constructor is public, so other instances with their own
     * lists can also exist.
     */
    private static MdsMenuBar mdsMenuBar =null;
    private HashMap menuBar = new HashMap();  //menuBar

    /**
     * Holds column 2, the program code, of each loaded row; cleared at the start of each load.
     */
    private ArrayList  functionList = new ArrayList(); //功能代號

    /**
     * One ArrayList of strings per row, padded to 10 entries: layer, page name, code, three menu
     * titles (indices 3-5), layer keys (indices 6-8), then empty fill.
     */
    private ArrayList menuData = new ArrayList();

    /**
     * Set to true whenever either loader catches an exception.
     */
    private boolean errorFlag = false;
    public static synchronized MdsMenuBar getInstance(){
        if (mdsMenuBar == null){
            mdsMenuBar = new MdsMenuBar();
        }
        return mdsMenuBar;
    }

    public MdsMenuBar() {
    }

    /**
     * Selects programs of system DF with stype A or W that are linked through ngrouppro to any of
     * the user's roles, ordered by Layer1 then seqno. Returns the generated script, or an empty
     * string on any error. The roles string is placed directly into the IN list, so it must
     * already be valid SQL for that list. Grouping includes seqno, so one program can appear once
     * per distinct seqno.
     */
    public synchronized String getMenuBar(String logintoken){
        MdsDbExtend db = null ;
        ResultSet rs = null;
        try{
            String userRoles = Utility.getUserRoles(logintoken);
            
            functionList.clear();
            menuData.clear();
            
            
            String strMenuBar = new StringBuffer()
            .append("select layer,pgname,program.PGCODE,PMENU1,PMENU2,PMENU3,Layer1,Layer2 ")
            .append("from program,ngrouppro ")
            .append("where program.pgcode = ngrouppro.pgcode and program.SYSID='DF' and stype in ('A','W') ")
            .append(" and ngrouppro.cn in (" + userRoles + ") ")
            .append(" group by layer,pgname,program.PGCODE,PMENU1,PMENU2,PMENU3,Layer1,Layer2,seqno ")
            .append(" order by Layer1,seqno ")
            .toString();

            db = ConnectionProvider.getMdsDbByName(ConnectionProvider.userDataSourceName);
            rs = db.exeQuery(strMenuBar);
            ArrayList alData =  db.getDataArrayList(rs);
            ArrayList alDataDetail=null;
            
            int LayerMax = 3; //軸層
            
            // Each column value goes through toString and trim. A non-numeric layer value later
            // makes toMenuItems throw, which ends the whole load in the catch block.
            for (int i = 0; i < alData.size(); i++) {
                alDataDetail = (ArrayList) alData.get(i);
                String[] cols = new String[alDataDetail.size()];
                for (int j = 0; j < alDataDetail.size(); j++) {
                    cols[j] = alDataDetail.get(j).toString().trim();
                }
                ArrayList temp = new ArrayList();
                for(int j=0;j<cols.length;j++){
                    temp.add(cols[j]);
                    if(j==2)
                        functionList.add(cols[j]);//功能代號
                }
                // Pads each row to 4+LayerMax*2 = 10 entries. With 8 selected columns, indices 8
                // and 9 become empty strings, so toMenuItems can read index 8 as a third layer
                // key.
                for (int j=cols.length;j<4+LayerMax*2;j++){
                    temp.add("");
                }
                menuData.add(temp);
            }

            //（MENUBAR）
            Hashtable[] TitleData = new Hashtable[3];
            
            //將menuData轉成MAP型式
            ArrayList al = toMenuItems(LayerMax,TitleData);

            //將menuData轉成js 的 JSTREE型式
            strMenuBar = this.toJsTree(al,TitleData);
            
            menuBar.put("MenuBar", strMenuBar);
            
            return strMenuBar;
        }catch(Exception e){
            e.printStackTrace();
            logger.error("getMenuBar 錯誤!!",e);
            errorFlag = true;
            return "";
        }finally{
           // The connection is released in finally, so MdsDbExtend counts the release even when
           // the query or tree building fails.
           if (db != null) {
               db.disconnect() ;
           }
        }
    }

    //For Test
    public synchronized String getTestMenuBar(){
        // Builds the same tree from jsp/SMD0020.csv under the real path. The first line is a
        // header. Every later line must be wrapped in double quotes, with fields separated by a
        // quoted comma.
        functionList.clear();
        menuData.clear();
        
        String strMenuBar = "";
        BufferedReader bfr = null;
        try{
            int LayerMax = 3; //軸層
            
            String str="";
            String fileName = new StringBuffer().append(EnvCtx.getSystemRealPath()).append("/jsp/SMD0020.csv").toString();
            logger.debug(">>>>讀取"+fileName+"檔案,組成MENUBAR");
            ArrayList alData = new ArrayList();
            
            // For test
            bfr = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));

            while((str = bfr.readLine()) != null){
                alData.add(str);
            }
            
            // For test
            for (int i = 1; i <alData.size(); i++) {// 因第1 row 是表頭所以i=1
                str = alData.get(i).toString();
                // Example: the line "2","Orders","P01" becomes 2","Orders","P01 after stripping
                // the outer quotes, and splitting on "," gives 2, Orders and P01.
                str = str.substring(1, str.length() - 1);
                String[] cols = str.split("\",\"");
                ArrayList temp = new ArrayList();
                for(int j=0;j<cols.length;j++){
                    temp.add(cols[j]);
                    if(j==2)
                        functionList.add(cols[j]);//功能代號
                }
                for(int j=cols.length;j<4+LayerMax*2;j++){
                    temp.add("");
                }
                menuData.add(temp);
            }

          //（MENUBAR）
          Hashtable[] TitleData = new Hashtable[3];
          
          //將menuData轉成MAP型式
          ArrayList al = toMenuItems(LayerMax,TitleData);
                
          //將menuData轉成js 的 JSTREE型式
          strMenuBar = toJsTree(al,TitleData);

          menuBar.put("Test", strMenuBar);
          return strMenuBar;
        }catch(Exception e){
            e.printStackTrace();
            logger.error("getTestMenuBar 錯誤!!",e);
            errorFlag = true;
            return "";
        }finally{
            // A failure while closing is ignored, so it cannot replace the method's return value.
            if (bfr != null) {
                try { bfr.close(); } catch (Exception e) {}
            }
        }
    }
    
    /**
     * Walks menuData in order and emits one folder node for each level whose key changes, plus one
     * leaf node per program. Layer[] remembers the last key per level, so consecutive rows under
     * the same key add that folder only once; a key that reappears after another is emitted again.
     * The layer value must lie between 1 and LayerMax: larger values are skipped, and the leaf
     * reads rowLayer[LAYER-1].
     */
    private ArrayList toMenuItems(int LayerMax,Hashtable[] TitleData){
      TitleData[0] = new Hashtable();
      TitleData[1] = new Hashtable();
      TitleData[2] = new Hashtable();

      ArrayList al=new ArrayList();

      String[] Layer = new String[LayerMax];
      String[] Title = new String[LayerMax];
      for(int i=0;i<Layer.length;i++){Layer[i]="";}
      for(int i=0;i<Title.length;i++){Title[i]="";}
      
      String sysId = "00";

      for(int number=0;number<menuData.size();number++){

            ArrayList rowData = (ArrayList)menuData.get(number);
            
            int LAYER = Integer.valueOf((String)rowData.get(0)).intValue();
            if(LAYER>LayerMax){ continue;} // 略過不正常的資料
            
            String[] rowLayer =new String[LayerMax];
            String[] rowTitle =new String[LayerMax];
            for(int i=0;i<rowLayer.length;i++){
                rowLayer[i] = (String)rowData.get(i+3+LayerMax);
                if ((rowLayer[i])==null){rowLayer[i]="";}
            }
            for(int i=0;i<rowTitle.length;i++){
                rowTitle[i] = (String)rowData.get(i+3);
                if ((rowTitle[i])==null){rowTitle[i]="";}
            }
            
            //根據層數建欄
            for(int i=0;i<=LAYER;i++){

                Hashtable ht = new Hashtable();
                
                ht.put("LAYER", String.valueOf(i+1));    //等級
                ht.put("TITLE", rowTitle);               //Title(3碼)
                ht.put("MENU_ID","");                    //Title(5碼)
                ht.put("PGNAME","");                         //網頁
                ht.put("PGCODE","");

                if(i==LAYER){
                    //第三層DataGrid
                  String MENU_ID = rowLayer[i-1];
                  String PGNAME = (rowData.get(1).toString()).replaceAll(" ",""); // 網頁
                  ht.put("PGNAME",PGNAME);

                  String PGCODE = (rowData.get(2).toString()).replaceAll(" ",""); // PGCODE
                  PGCODE=PGCODE.replaceAll("'", "''");
                  ht.put("PGCODE",PGCODE);
                    
                  ht.put("MENU_ID",MENU_ID);
                  
                  al.add(ht);
                  
                  // The three tables accumulate per MENU_ID. For leaves P01/Orders and P02/Stock
                  // under menu B, TitleData[0] becomes ;P01;00;Orders;;P02;00;Stock;, TitleData[1]
                  // becomes ;Orders;Stock, and TitleData[2] becomes ;P01;P02.
                  String temp = "";                  
                  if (TitleData[0].containsKey(MENU_ID)){ temp = (String)TitleData[0].get(MENU_ID);}//PGCODE
                  temp = temp + ";"+ht.get("PGCODE")+";"+sysId+";"+ht.get("PGNAME")+";";
                  TitleData[0].put(MENU_ID, temp);
                  
                  temp="";
                  if (TitleData[1].containsKey(MENU_ID)){ temp = (String)TitleData[1].get(MENU_ID);}//PGNAME
                  temp = temp + ";"+ht.get("PGNAME");
                  TitleData[1].put(MENU_ID, temp);

                  temp="";
                  if (TitleData[2].containsKey(MENU_ID)){ temp = (String)TitleData[2].get(MENU_ID);}//PGCODE
                  temp = temp + ";"+ht.get("PGCODE");
                  TitleData[2].put(MENU_ID, temp);
                }else if(rowLayer[i].equals("")){ //---------- 空白跳過 ----------
                }else if(!Layer[i].equals(rowLayer[i])){
                    // A folder node stores the whole rowTitle array; toJsTree picks the entry for
                    // its level.
                    al.add(al.size(),ht); //加到最後
                    Layer[i]=rowLayer[i];
                    Title[i]=rowTitle[i];
                }//if
            }//for
      }//for

      return al;
  }

  /**
   * Turns each node into one script line. A node with an empty PGCODE is a folder: level n is
   * assigned to auxn and inserted under aux(n-1), or under foldersTree for level 1. A leaf calls
   * insDoc under aux(LAYER-1), so it needs that variable assigned by an earlier folder line. It
   * embeds fun1, fun2 and fun3 calls built from the node and its MENU_ID's TitleData strings.
   */
  private String toJsTree(ArrayList al,Hashtable[] TitleData){
      String strJS = "";

      for(int i=0;i<al.size();i++){
          Hashtable ht = (Hashtable)al.get(i);
          String[] title = (String[])ht.get("TITLE");
          int LAYER = Integer.valueOf((String)ht.get("LAYER")).intValue();
          
          String PGCODE = (String)ht.get("PGCODE");
          if(PGCODE.equals("")){
              
              String  LAYER_Up = "foldersTree";
              if (LAYER!=1){
                  LAYER_Up = "aux"+(LAYER-1);
              }

              String LAYER_Dn = "aux"+LAYER;

              // Example: a level-1 folder titled Sales produces aux1 = insFld(foldersTree,
              // gFld("Sales", "")).
              strJS = strJS + LAYER_Dn+" = insFld("+LAYER_Up+", gFld(\""+title[(LAYER-1)]+"\", \"\"))\n";
          }else{
              String LAYER_Up = "aux"+(LAYER-1);
              
              String title_temp="";
              // All of the row's titles are quoted and joined with a trailing comma, e.g.
              // 'Sales','Orders','', before being wrapped in brackets.
              for(int k=0;k<title.length;k++){
                  title_temp= title_temp+"'"+title[k]+"',";
              }

              strJS = strJS + "insDoc("+LAYER_Up+", gLnk(1, \""+ht.get("PGNAME")+"\""+",\"fun1"+"(["+title_temp+"]"+",'"+ht.get("PGNAME")+"')"+",fun2('00'"+",'"+ht.get("PGCODE")+"'"+",'"+ht.get("PGNAME")+"'"+",''"+")"+",fun3('"+TitleData[0].get(ht.get("MENU_ID"))+"'"+",'"+TitleData[1].get(ht.get("MENU_ID"))+"'"+",'"+TitleData[2].get(ht.get("MENU_ID"))+"')"+"\"))\n";

          }//if
      }//for
      
      return strJS;
  }
}//class
