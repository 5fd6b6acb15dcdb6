/*
 * Text helpers: loading a UTF-8 resource into a string, splitting on one character, wrapping text
 * to a pixel width using a Font's character widths, and joining two string arrays. The methods are
 * independent and share only the punctuation set used by wrapping.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * TextUtil：文本工具（读取、拆分、排版）。
 */
public final class TextUtil {

  /**
   * Characters allowed to stay at the end of a line even when they push it past the width.
   */
  private static final char[] PUNCTUATION = {
    ':', ',', '.', '?', '!', ' ', ';', '，', '。', '？', '！', '；', '、'
  };

  /**
   * 读取文本资源（UTF-8）。
   */
  public final String readText(String pResourcePath) {
    // Returned unchanged, as an empty string, when the resource is missing or any step throws.
    String result="";
    InputStream is = null;
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);
    byte[] buffer = new byte[1024];
    int length = 0;
    try {
      is = getClass().getResourceAsStream(pResourcePath);
      if(is!=null){
        // InputStream.read returns -1 at end of stream, which ends the loop.
        while ((length = is.read(buffer))>0){
          dos.write(buffer, 0, length);
        }
        byte[] content = baos.toByteArray();
        result=new String(content,"UTF-8");
        is.close();
      }
      dos.close();
      baos.close();
    }
    catch(Exception e){
      System.out.println("getTextByUTF Error:"+e.toString());
    }
    return result;
  }

  /**
   * 拆分字符串（按 pChar 分隔）。
   */
  public static String[] split(String pStr,char pChar) {
    // Keeps empty fields: "a,b,c" on ',' finds indices 1 and 3 and yields "a", "b", "c"; "a,"
    // yields "a" and ""; a string without the separator yields a one-element array. A null input
    // is caught and null is returned.
    String[] fields=null;
    try {
      Vector searchWords=new Vector();
      for (int m = 0; m < pStr.length(); m++) {
        if (pChar == pStr.charAt(m)) {
          searchWords.addElement(new Integer(m));
        }
      }
      if (searchWords.size()==0){
        fields=new String[]{pStr};
      }
      if (searchWords.size()>=1 ) {
        fields =  new String[searchWords.size()+1] ;
      }
      for(int m = 0; m < searchWords.size(); m++ ) {
        Integer gindex=(Integer)searchWords.elementAt(m);
        String pstr=null;
        if (m==0){
          if (searchWords.size()==1) {
            fields[1] = pStr.substring(gindex.intValue() + 1);
          }
          fields[0] = pStr.substring(0, gindex.intValue());
        }
        else if (m==searchWords.size()-1){
          Integer gindex2=(Integer)searchWords.elementAt(m-1);
          fields[m] = pStr.substring(gindex2.intValue() + 1, gindex.intValue());
          fields[m+1] = pStr.substring(gindex.intValue()+ 1 );
        }
        else{
          Integer gindex2=(Integer)searchWords.elementAt(m-1);
          fields[m] = pStr.substring(gindex2.intValue() + 1, gindex.intValue());
        }
      }
    }
    catch(Exception e){
      e.printStackTrace();
    }
    return fields;
  }

  /**
   * 按指定宽度排版文本（返回行数组）。
   */
  public static final String[] wrapText(String text, Font font,
                                        int width) {
    int lineWidth = 0; // 当前行宽度
    Vector v = new Vector();
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < text.length(); i++) {
      char temp = text.charAt(i);
      int tempWidth = font.charWidth(temp);
      // These markers take no width; '[', ']' and '~' are still kept in the line text.
      if (temp == '[' || temp == ']' || temp == '~' || temp == '^' || temp == '\r') {
        tempWidth = 0;
      }
      // '^', '\r' and '|' end the current line and are dropped, even if the line is empty.
      if (temp == '^' || temp == '\r' || temp=='|') { // 如果换行，则不存储改字符并换行
        v.addElement(sb.toString());
        sb = new StringBuffer();
        lineWidth = 0;
        continue;
      }
      lineWidth += tempWidth;
      // With width 30 and 12-pixel characters, "abc" gives 12, 24, then 36 on 'c', so "ab" is
      // emitted and 'c' starts the next line at 12. A punctuation mark is kept on the current line
      // even past the width.
      if (lineWidth >= width && !isPunctuation(temp)) { // 如果不是标点，则存于下行开头
        v.addElement(sb.toString());
        sb = new StringBuffer();
        lineWidth = tempWidth;
      }
      sb.append(temp);
    }
    if (sb.length() > 0) {
      v.addElement(sb.toString());
    }
    String[] lines = new String[v.size()];
    for (int i = 0; i < lines.length; i++) {
      lines[i] = (String) v.elementAt(i);
      // '\n' is not a break character, so it stays in the text with its width; one leading '\n' is
      // trimmed from each finished line.
      if (lines[i].length() > 0 && lines[i].charAt(0) == '\n') {
        lines[i] = lines[i].substring(1);
      }
    }
    return lines;
  }

  private static final boolean isPunctuation(char c) {
    for (int i = PUNCTUATION.length - 1; i >= 0; --i) {
      if (c == PUNCTUATION[i]) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns a new array with pArr1's elements first, then pArr2's.
   */
  public static String[] concat(String[] pArr1,String[] pArr2){
    int k = pArr1.length;
    int k2 = k + pArr2.length;
    String[] result = new String[k2];
    for (int n = 0; n < result.length; n++) {
      if(n<k){
        result[n] = pArr1[n];
      }
      else{
        result[n] = pArr2[n - k];
      }
    }
    return result;
  }
}
