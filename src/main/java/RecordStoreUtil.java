/*
 * Static helpers that treat each named RMS record store as holding a single value in record 1.
 * saveRecord and loadRecord write and read that record, and saveInt, bytesToInt and bytesToString
 * encode and decode single values with the Data stream formats. storeExists and deleteStore look
 * up or remove stores by name. Errors are printed and swallowed, so callers get null, 0, an empty
 * string or no effect instead of an exception.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * This class provides convenience methods for creating, saving, loading,
 * and deleting RecordStores.
 *
 */
public final class RecordStoreUtil {
	
	/**
	 * Writes the value as record 1, adding the record if it does not exist yet.
	 */
	public final static void saveRecord(byte [] value, String fileName){
		RecordStore store = null;
	  	try {
	  		store = RecordStore.openRecordStore(fileName, true);
	  		// A fresh store has no record 1 yet, so setRecord throws InvalidRecordIDException and
	  		// the handler below adds the record; the first record added to a store gets id 1.
	  		store.setRecord(1, value, 0, value.length);
	  		store.closeRecordStore();
		} catch(InvalidRecordIDException e){
			try {
		  		store.closeRecordStore();
		  		store = RecordStore.openRecordStore(fileName, true);
		  		store.addRecord(value, 0, value.length);
		  		store.closeRecordStore();
			} catch (Exception ef) {
				System.out.println(ef.toString());
				try {
					store.closeRecordStore();
				} catch (Exception ex) { }
			}
		  } catch(Exception e){
			  System.out.println(e.toString());
			  try {
				  store.closeRecordStore();
			  } catch (Exception ex) { }
		  }
	  }
	  
	  public final static void saveInt(int value, String fileName){
		  ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		  DataOutputStream dataStream = new DataOutputStream(byteStream);
		  try {
			  dataStream.writeInt(value);
		  } catch (Exception e){
			  System.out.println(e.toString());
		  }
		  saveRecord(byteStream.toByteArray(), fileName);
	  }
	
	  public final static byte [] loadRecord(String fileName){
		  RecordStore rs = null;
		  byte [] data = null;
		  try {
			  // Opening with createIfNecessary set to true creates an empty store for a missing
			  // name, and the method then returns null; callers can test storeExists first.
			  rs = RecordStore.openRecordStore(fileName, true);
			  if(rs.getNumRecords() > 0){
				  data = rs.getRecord(1);
			  }
			  rs.closeRecordStore();
		  } catch (Exception e){
			  System.out.println(e.toString());
			  try {
				  rs.closeRecordStore();
			  } catch (Exception ex) { }
		  }
		  return data;
	  }
	
	public final static void deleteStore(String name){
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception e){
			System.out.println(e.toString());
		}
	}
	
	public final static boolean storeExists(String name){
		// listRecordStores returns null when this suite owns no stores.
		String [] stores = RecordStore.listRecordStores();
		if(stores == null)
			return false;
		for(int i=0; i<stores.length; i++){
			if(stores[i].equals(name))
				return true;
		}
		return false;
	}
	
	public final static int bytesToInt(byte [] bytes){
		if(bytes == null)
			return 0;
		// Fewer than four bytes cannot hold an int, so 0 is returned.
		if(bytes.length < 4)
			return 0;
		int result = 0;
		ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
		DataInputStream dataStream = new DataInputStream(byteStream);
		try {
			result = dataStream.readInt();
		} catch (Exception e) { System.out.println(e.toString()); }
		return result;
	}
	
	public final static String bytesToString(byte [] bytes){
		if(bytes == null)
			return "";
		String result = "";
		ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
		DataInputStream dataStream = new DataInputStream(byteStream);
		try {
			result = dataStream.readUTF();
		} catch (Exception e) { System.out.println(e.toString()); }
		return result;
	}

}
