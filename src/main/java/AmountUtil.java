public final class AmountUtil
{
	/**
	 * Returns false when nothing is left after filtering, when more than two digits follow the
	 * first point, or when either part does not parse as an int. For example, "$1,234.5" is
	 * checked as "1234.5" and passes.
	 */
	public static boolean isValidAmount( final String text )
	{
		String newText;
		if ( ( newText = filterNumeric( text ) ).length() <= 0 )
		{
			return false;
		}
		int decimalPointPos;
		if ( ( decimalPointPos = newText.indexOf( "." ) ) > -1 )
		{
			// Decimal value
			String leftOfPoint = newText.substring( 0, decimalPointPos );
			// Everything after the first point is taken, so a second point lands here and then
			// fails parseInt.
			String rightOfPoint = newText.substring( decimalPointPos + 1 );
			// Cannot have more than 2 digits for cents
			if ( rightOfPoint.length() > 2 )
			{
				return false;
			}
			if ( leftOfPoint.length() <= 0 )
			{
				leftOfPoint = "0";
			}
			if ( rightOfPoint.length() <= 0 )
			{
				rightOfPoint = "0";
			}
			// leftOfPoint is never empty here, so charAt(0) is safe. A lone "-", as in "-.5",
			// becomes "-0" so it parses.
			if ( leftOfPoint.charAt( 0 ) == '-' && leftOfPoint.length() == 1 )
			{
				leftOfPoint = "-0";
			}
			if ( leftOfPoint.charAt( 0 ) == '-' )
			{
				rightOfPoint = "-" + rightOfPoint;
			}
			try
			{
				Integer.parseInt( leftOfPoint );
				Integer.parseInt( rightOfPoint );
			}
			catch ( NumberFormatException nfe )
			{
				System.err.println( "Invalid number: " + leftOfPoint + "." + rightOfPoint );
				return false;
			}
		}
		else
		{
			try
			{
				Integer.parseInt( newText );
			}
			catch ( NumberFormatException nfe )
			{
				System.err.println( "Invalid number: " + newText );
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Parses a given amount.
	 * @param	forCents				If true return cents, if false return dollars
	 * @return	Integer amount
	 */
	static int parseAmount( final String probablyNumericText, boolean forCents )
	{
		// Dollars and cents share the sign of the amount, so a negative below one dollar is kept:
		// "-0.5" gives 0 and -50, and "-1.05" gives -1 and -5. A part that fails to parse stays 0.
		String newText = filterNumeric( probablyNumericText );
		int dollars = 0;
		int cents = 0;
		int decimalPointPos;
		if ( ( decimalPointPos = newText.indexOf( "." ) ) > -1 )
		{
			// Decimal value
			String leftOfPoint = newText.substring( 0, decimalPointPos );
			String rightOfPoint = newText.substring( decimalPointPos + 1 );
			if ( leftOfPoint.length() <= 0 )
			{
				leftOfPoint = "0";
			}
			if ( rightOfPoint.length() <= 0 )
			{
				rightOfPoint = "0";
			}
			if ( leftOfPoint.charAt( 0 ) == '-' && leftOfPoint.length() == 1 )
			{
				leftOfPoint = "-0";
			}
			if ( leftOfPoint.charAt( 0 ) == '-' )
			{
				rightOfPoint = "-" + rightOfPoint;
			}
			try
			{
				dollars = Integer.parseInt( leftOfPoint );
				cents = Integer.parseInt( rightOfPoint );
			}
			catch ( NumberFormatException nfe )
			{
				System.err.println( "Invalid number: " + newText );
			}
			// Add leading zero for values between .01 and .09
			if ( ( Math.abs( cents ) < 10 )
			&& ( rightOfPoint.length() == 1 || ( ( cents < 0 ) && rightOfPoint.length() == 2 ) ) )
			{
				// One digit after the point means tenths, so "1.5" gives 50 cents. A minus makes
				// that digit "-5", hence the length-2 case. "1.05" stays 5.
				cents *= 10;
			}
		}
		else
		{
			// Integer value
			try
			{
				dollars = Integer.parseInt( newText );
			}
			catch ( NumberFormatException nfe )
			{
				System.err.println( "Invalid number: " + newText );
			}
		}
		return forCents ? cents : dollars;
	}
	
	/**
	 * @return	True if the provided amount is positive or zero, false if the provided amount is negative.
	 */
	public static boolean isNonNegative( final String probablyNumericText )
	{
		// Both parts are checked because "-0.50" has a whole part of 0 and only the cents carry
		// the sign.
		int wholePart = parseAmount( probablyNumericText, false );
		int cents = parseAmount( probablyNumericText, true );
		if ( wholePart < 0 || cents < 0 )
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Filters out non-numeric characters in the given string.
	 * @param		probablyNumericText		A numeric string that may contain non-numeric characters
	 * @return		A String that only contains digits, decimal points and minus signs
	 */
	private static String filterNumeric( final String probablyNumericText )
	{
		// Every point and minus sign is kept wherever it appears, so "1-2" survives here and fails
		// to parse later. Commas and currency signs are dropped, so "1,000" becomes "1000".
		String numericText = "";
		for ( int i = 0; i < probablyNumericText.length(); i++ )
		{
			char curChar = probablyNumericText.charAt( i );
			if ( ( curChar == '0' ) || ( curChar == '1' )
				|| ( curChar == '2' ) || ( curChar == '3' )
				|| ( curChar == '4' ) || ( curChar == '5' )
				|| ( curChar == '6' ) || ( curChar == '7' )
				|| ( curChar == '8' ) || ( curChar == '9' )
				|| ( curChar == '.' ) || ( curChar == '-' ) )
			{
				numericText += curChar;
			}
		}
		return numericText;
	}
	
	/**
	 * Formats dollars and cents as a currency amount.
	 * @param	dollars					Dollar value
	 * @param	cents					Cents value
	 * @return	A string containing the formatted amount
	 */
	public static String formatAmount( int dollars, int cents )
	{
		String textValue = "";
		// Carry whole pounds out of the cents first
		dollars += cents / 100;
		// Integer division truncates toward zero, so the remainder keeps the sign of cents: (1,
		// 250) becomes 3 and 50, and (0, -50) stays 0 and -50.
		cents %= 100;
		if ( dollars == 0 && cents < 0 )
		{
			// Prepend the minus sign because String numbers from
			// int types can't hold negative zeros
			textValue = "-";
		}	
		if ( cents < 0 )
		{
			// Move cents to dollars explicitly
			cents = Math.abs( cents );
			if ( dollars > 0 )
			{
				// Apply selected amount subtractively against
				// the appropriate integer component
				dollars -= cents / 100;
				cents %= 100;
				// Borrow one dollar when the cents oppose a positive whole part, so (2, -30)
				// prints "1.70".
				if ( cents > 0 )
				{
					--dollars;
					cents = 100 - cents;
				}
			}
			// Handle dollars less than zero not the same as
			// dollars greater than 0
			else if ( dollars < 0 )
			{
				// Apply selected amount against both components as additively
				// as the value is already less than 0
				dollars -= cents / 100;
				cents %= 100;
			}
		}
		else if ( cents > 0 )
		{
			if ( dollars >= 0 )
			{
				// Normal balance with positive amounts,
				// increase balance by adding the integer
				// components together
				dollars += cents / 100;
				cents %= 100;
			}
			else
			{
				// Normal balance except possible negative zero cents
				dollars += cents / 100;
				cents %= 100;
				// Same borrow toward zero for a negative whole part: (-2, 30) prints "-1.70". (-1,
				// 30) leaves 0 dollars, so the sign is added below, giving "-0.70".
				if ( cents > 0 )
				{
					++dollars;
					cents = 100 - cents;
				}
				if ( dollars == 0 )
				{
					textValue = "-";
				}
			}
		}
		// Separate whole part and cents by decimal point
		return ( textValue + dollars + "." 
				+ ( Math.abs( cents ) < 10
					? "0" + Math.abs( cents )
					: ( Math.abs( cents ) + "" ) ) );
	}
}
