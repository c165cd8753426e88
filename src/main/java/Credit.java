/*
 * Holds one credit entry: an id, a type index into types, an amount split into whole dollars and
 * cents, a description, and a date mirrored in a Calendar. The Calendar is reset whenever the date
 * changes, so formatLine and toString read the current date. serialize and deserialize convert the
 * entry to and from a byte array in a fixed field order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;

public final class Credit {
	public static String [] types = new String[]{ "Salary",
												  "Other Income" };
	/**
	 * Index 1, "Other Income", is the type for entries built with the no-argument constructor.
	 */
	private static int defaultType = 1;
	
	private int id = 0;
	private int typeIndex = defaultType;
	private int dollars = 0;
	private int cents = 0;
	private String description = "";
	private Date date = new Date(); 
	
	private Calendar calendar = null;
	 public Credit(){
		 this.calendar = Calendar.getInstance();
		 this.calendar.setTime(date);
	 }
	 
	 /**
	  * 
	  * @param typeIndex
	  * @param dollars
	  * @param cents
	  * @param description
	  * @param date
	  * @param id
	  */
	 public Credit(int typeIndex, int dollars, int cents, String description, Date date, int id){
		 // Indexes past the end of types fall back to 0, "Salary".
		 if(typeIndex >= types.length)
			 typeIndex = 0;
		 this.typeIndex = typeIndex;
		 this.description = description;
		 // The Date is copied so that later changes to the caller's object do not alter this
		 // entry.
		 this.date = new Date(date.getTime());
		 this.dollars = dollars;
		 this.cents = cents;
		 this.id = id;
		 this.calendar = Calendar.getInstance();
		 this.calendar.setTime(this.date);
	 }
	 
	 public final Date getDate(){
	 	return date;
	 }
	 
	 public final void setDate(Date date){
	 	this.date = new Date(date.getTime());
	 	calendar.setTime(this.date);
	 }
	 
	 public final int getDollars(){
		 return dollars;
	 }
	 
	 public final String formatAmount(){
		 return dollars+ "." + twoDigits(cents);
	 }
	 
	 public final void setDollars(int value){
	 	dollars = value;
	 }
	 
	 public final int getCents(){
		 return cents;
	 }
	 
	 public final void setCents(int value){
	 	cents = value;
	 }
	 
	 public final Calendar getCalendar() {
	 	return calendar;
	 }
	 
	 public final String getDescription(){
		 return description;
	 }
	 
	 public final void setDescription(String value){
		 description = value;
	 }
	 
	 public final String getType(){
		 return types[typeIndex];
	 }
	 	
	 public final byte [] serialize() {
		 ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		 DataOutputStream dataStream = new DataOutputStream(byteStream);
		 try {
			 // The field order here must match deserialize: id, typeIndex, dollars, cents, date in
			 // millis, then the UTF description.
			 dataStream.writeInt(id);
			 dataStream.writeInt(typeIndex);
			 dataStream.writeInt(dollars);
			 dataStream.writeInt(cents);
			 dataStream.writeLong(date.getTime());
			 dataStream.writeUTF(description);
		 } catch(Exception e){ }
		 return byteStream.toByteArray();
	 }
	 
	 public final void deserialize(byte [] bytes) {
		 ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
		 DataInputStream dataStream = new DataInputStream(byteStream);
		 long time = 0;
		 // A read failure is swallowed, so the fields read before it keep their new values and the
		 // rest keep their old ones.
		 try {
			 this.id = dataStream.readInt();
			 this.typeIndex = dataStream.readInt();
			 this.dollars = dataStream.readInt();
			 this.cents = dataStream.readInt();
			 time = dataStream.readLong();
			 this.date = new Date(time);
			 this.description = dataStream.readUTF();
			 calendar.setTime(this.date);
		 } catch(Exception e){ }
		 
	 }
	 
	 public final String toString(){
		 return "Credit ID: "+id+"\tType: "+types[typeIndex]+"\tAmount: "+dollars+"."+twoDigits(cents)+"\tDescription: "+description+"\tDate: "+calendar.toString();
	 }
	 
	 /**
	  * Formats the credit as a line: <b>dd.mm.yyyy prefixdollars.cents (description)</b> 
	  * @param amountPrefix text placed before the amount
	  */
	 public final String formatLine(String amountPrefix, boolean isDebit){
		 StringBuffer sb = new StringBuffer();
		 
		 String date = "";
		 int day = calendar.get(Calendar.DATE);
		 // Calendar.MONTH is zero-based, hence the +1; day 7 of month index 2 gives "07.03.".
		 int month = calendar.get(Calendar.MONTH) + 1;
		 if(day < 10)
			 date += "0";
		 date += day + ".";
		 if(month < 10)
			 date += "0";
		 date += month + ".";
		 date += calendar.get(Calendar.YEAR);
		 // With prefix "-", 12 dollars and 5 cents, the amount reads "-12.05".
		 return sb.append(date)
		 		  .append(" ")
				  .append(amountPrefix)
				  .append(dollars)
				  .append(".")
				  .append(twoDigits(cents))
				  .append(" (")
				  .append(description)
				  .append(")")
				  .toString();
	}
	
	 /**
	  * Pads a value below 10 with a leading zero.
	  */
	 private static String twoDigits(int value){
	 	// 5 becomes "05"; values of 10 and above are returned unchanged.
	 	if(value < 10)
	 		return "0"+value;
	 	return ""+value;
	 }
}
