/*
 * Saves and loads a string array in a named RMS record store, one record per string, each encoded
 * with writeUTF and decoded with readUTF. Array index i maps to record id i + 1, since record ids
 * start at 1.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class Level {
    private RecordStore recordStore;

    //编码
    private static byte[] encodeUtf(String obj) {

        byte[] data = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            // writeUTF adds a two-byte length prefix, and a string longer than 65535 encoded bytes
            // throws, making this return null.
            dos.writeUTF(obj);
            
            data = baos.toByteArray();
            baos.close();
            dos.close();
        } catch (Exception ex) {
            System.out.println("异常1");
            ex.printStackTrace();
        }
        return data;
    }

    //解码
    private static String decodeUtf(byte[] data) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        String obj = null;
        try {
            // Returns null if the bytes are not a valid writeUTF encoding.
            obj = dis.readUTF();
            bais.close();
            dis.close();
        } catch (Exception ex) {
        	System.out.println("异常2");
            ex.printStackTrace();
        }
        return obj;
    }
    
    //读取所有的记录
	public final String[] readAllRecords(String recordName) {
		String data[] = null;
		try {
			// Opening with create set to true means a missing store is created empty, so reading
			// it returns an empty array.
			recordStore=RecordStore.openRecordStore(recordName, true, RecordStore.AUTHMODE_ANY, true);
			int count = recordStore.getNumRecords();
			data = new String[count];
			for (int i = 0; i < count; i++) {
				data[i] = decodeUtf(recordStore.getRecord(i + 1));
			}
			recordStore.closeRecordStore();
		} catch (Exception ex) {
			System.out.println("异常3");
			ex.printStackTrace();
		}

		return data;
	}
	

    //写入所有新的记录
	public final String writeAllRecords(String[] strs,String recordName) {
		String info = null;
		try {
			recordStore=RecordStore.openRecordStore(recordName, true, RecordStore.AUTHMODE_ANY, true);
			// A non-empty store is overwritten in place with setRecord, so ids 1 to strs.length
			// must already exist; otherwise an exception is thrown. An empty store gets the
			// records appended instead.
			if (recordStore.getNumRecords() != 0) {
				for (int i = 0; i < strs.length; i++) {
					byte[] data = encodeUtf(strs[i]);
					recordStore.setRecord(i + 1, data, 0, data.length);
				}
			}
			else {
				for (int i = 0; i < strs.length; i++) {
					System.out.println("rms::::" + i);
					byte[] data = encodeUtf(strs[i]);
					recordStore.addRecord(data, 0, data.length);
				}
			}
			recordStore.closeRecordStore();
		} catch (Exception ex) {
			System.out.println("异常4");
			info = "保存失败";
			ex.printStackTrace();
		}
		// Null means success; on failure the returned message is shown as text.
		return info;
	}
}
