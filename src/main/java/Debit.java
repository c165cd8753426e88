import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;

public final class Debit
{
	/** Types of debit */
	public static String[] typeNames = { "Cheque", "Cash", "Direct Debit", "Standing Order", "Other" };
	/** The record ID */
	private int id;
	/** The debit type */
	private int typeIndex;
	/** The name of the payee */
	private String payee;
	/** A description describing the debit */
	private String description;
	/** Dollar value */
	private int dollars;
	/** Cents value */
	private int cents;
	/** The date the debit was made */
	private Date date;
	/** The cheque number, 0 for other debits */
	private int chequeNumber;
	
	/** Calendar used for date formatting */
	private Calendar calendar;
	
	/**
	 * Constructs an empty Debit object.
	 */
	public Debit()
	{
		description		= "";
		chequeNumber	= 0;
		payee			= "";
		dollars			= 0;
		cents			= 0;
		date			= new Date();
		id				= 0;
		typeIndex		= 0;
		calendar		= Calendar.getInstance();
		// The calendar must always hold the same time as date, since formatLine and toString read
		// the calendar, not date.
		calendar.setTime( date );
	}
	
	/**
	 * Constructs a Debit object.
	 */
	public Debit( int typeIndex, final String payee, final int dollars, final int cents,
		final String description, final Date date, final int id, final int chequeNumber )
	{
		// Only indexes at or past the end are reset. getTypeName and toString index typeNames
		// directly, so the stored index must lie within it.
		if ( typeIndex >= typeNames.length )
		{
			// Anything out of range: reset to type zero
			typeIndex = 0;
		}
		this.description	= description;
		this.chequeNumber	= chequeNumber;
		this.payee			= payee;
		this.dollars		= dollars;
		this.cents			= cents;
		// Keeps its own copy, so later changes to the caller's Date move neither this date nor the
		// calendar.
		this.date			= new Date( date.getTime() );
		this.id				= id;
		this.typeIndex		= typeIndex;
		calendar		= Calendar.getInstance();
		calendar.setTime( this.date );
	}
	
	public final String getPayee()
	{
		return payee;
	}
	
	public final void setPayee( final String payee )
	{
		this.payee = payee;
	}
	
	public final Date getDate()
	{
		return date;
	}
	
	public final void setDate( final Date date )
	{
		this.date = new Date( date.getTime() );
		// Resync the calendar, or formatLine would keep printing the old date.
		calendar.setTime( this.date );
	}
	
	public final int getDollars()
	{
		return dollars;
	}
	
	public final String getAmountText()
	{
		return dollars + "." + formatCents( cents );
	}
	
	public final void setDollars( final int dollars )
	{
		this.dollars = dollars;
	}
	
	public final int getCents()
	{
		return cents;
	}
	
	public final void setCents( final int cents )
	{
		this.cents = cents;
	}
	
	public final int getChequeNumber()
	{
		return chequeNumber;
	}
	
	public final void setChequeNumber( final int chequeNumber )
	{
		this.chequeNumber = chequeNumber;
	}
	
	public final Calendar getCalendar()
	{
		return calendar;
	}
	
	public final String getDescription()
	{
		return description;
	}
	
	public final void setDescription( final String description )
	{
		this.description = description;
	}

	/**
	 * @return The type index of the debit.
	 */
	public final int getTypeIndex()
	{
		return typeIndex;
	}

	/**
	 * @return The type name of the debit
	 */
	public final String getTypeName()
	{
		return typeNames[typeIndex];
	}
	
	public final byte[] toBytes()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream( baos );
		try
		{
			// The field order and types here are the record layout, and loadFromBytes reads them
			// back in the same order, so change both together.
			dos.writeInt( id );
			dos.writeInt( typeIndex );
			dos.writeInt( dollars );
			dos.writeInt( cents );
			dos.writeInt( chequeNumber );
			dos.writeLong( date.getTime() );
			// writeUTF throws on null or on text over 65535 encoded bytes. The exception is
			// swallowed and the record ends short, without these strings.
			dos.writeUTF( payee );
			dos.writeUTF( description );
		}
		catch ( Exception e )
		{
		}
		return baos.toByteArray();
	}
	
	public final void loadFromBytes( final byte[] recBytes )
	{
		DataInputStream dis = new DataInputStream( new ByteArrayInputStream( recBytes ) );
		try
		{
			id = dis.readInt();
			typeIndex = dis.readInt();
			dollars = dis.readInt();
			cents = dis.readInt();
			chequeNumber = dis.readInt();
			date = new Date( dis.readLong() );
			payee = dis.readUTF();
			description = dis.readUTF();
			// This runs only when every field was read. A short record leaves the earlier fields
			// updated, the rest unchanged and the calendar on the old date.
			calendar.setTime( date );
		}
		catch ( Exception e )
		{
			// Read errors are ignored
		}
	}
	
	public final String toString()
	{
		return "Debit ID: " + id
			+ "\tType: " + typeNames[typeIndex]
			+ "\tPayee: " + payee
			+ "\tAmount: " + dollars + "." + formatCents( cents )
			+ "\tDescription: " + description
			+ "\tDate: " + calendar.toString();
	}
	
	/**
	 * Formats a debit as a line of text: date, amount and description.
	 * @param	amountPrefix				Text placed before the amount
	 * @param	inTransferList				Not used by the formatting
	 */
	public final String formatLine( final String amountPrefix, final boolean inTransferList )
	{
		StringBuffer debitLine = new StringBuffer();
		// For dates, need to add leading zero when necessary
		// as the year is four digits we don't need the check on that part
		String leadingZero = "";
		int day = calendar.get( Calendar.DAY_OF_MONTH );
		// Calendar.MONTH counts from 0, hence the +1. Day 3 of month 2 prints as "03.02." before
		// the four-digit year.
		int mon = calendar.get( Calendar.MONTH ) + 1;
		if ( day < 10 )
		{
			leadingZero += "0";
		}
		String dateText = leadingZero + day + ".";
		leadingZero = "";
		if ( mon < 10 )
		{
			leadingZero += "0";
		}
		dateText += leadingZero + mon + "." + calendar.get( Calendar.YEAR );
		debitLine.append( dateText + " " + amountPrefix + dollars + "." + formatCents( cents ) + " (" + description + ")" );
		return debitLine.toString();
	}
	
	/**
	 * Formats a given amount in cents to ensure that single digit amounts
	 * - i.e. between .01 and .09 are prefixed with an extra zero
	 */
	private static String formatCents( final int cents )
	{
		// Pads 0 to 9 to two digits, so 5 gives "05" and the amount reads "1.05", not "1.5".
		return cents < 10 ? "0" + cents : ( "" + cents );
	}
}
