/*
 * Parses decimal numbers from an inclusive slice [first, last] of a char or byte array without
 * building a String. The double parsers gather as many leading digits as fit into a long mantissa
 * and keep a power-of-ten correction for the digits kept or dropped. Any exponent after 'e' or 'E'
 * goes to the matching integer parser. The byte variants also strip surrounding double quotes, and
 * the byte double parser returns 0 instead of throwing when it finds no digit.
 */
package ilog.views.maps.internalutil;

public class TextFormat 
{

	/**
	 * Appending a digit only while the mantissa is below Long.MAX_VALUE/10 guarantees that
	 * mantissa*10+9 still fits in a long.
	 */
	private static final long overflowThreshold = Long.MAX_VALUE/10;  // which is a constant!

	/**
	 * Reads optional signs, integer digits, an optional '.', fraction digits and an optional
	 * exponent. For example "-12.5e2" gives mantissa 125 with n = 1, so the exponent becomes 2 - 1
	 * = 1 and the result is -1250.0. Any other character, or no digit at all, throws
	 * NumberFormatException.
	 */
	public static final double DoubleValue(char [] value, int first, int last) throws NumberFormatException
	{
		int i = first;
		int sign = 0;
		long mantissa = 0;
		int exponent = 0;
		int n = 0;
		boolean valid = false;
		long threshold = overflowThreshold;

		char c = value[i];

		while ((c == '-' || c == '+') && (i <= last))
		{
			// Each '-' toggles the sign, so "--3" parses as positive 3, while '+' is skipped.
			if (c == '-') sign = (sign == 0) ? 1 : 0;
			i++;
			c = value[i];
		}

	// retrieve integer part

		while ( i <= last)
		{
			c = value[i];

			if ((c == 'e') || (c == 'E')) break;

			// After the '.', c still holds '.', so the fraction loop below runs and starts at the
			// first fraction digit.
			if (c == '.')
			{
				i++;
				break;
			}

			int d = Character.digit(c,10);

			if (d < 0)
			{
				throw new NumberFormatException(
					new String(value,first,   last-first));
			}

			// Once the mantissa is full, each extra integer digit is dropped and n is decremented
			// so the magnitude holds. "12345678901234567890" keeps 19 digits with n = -1.
			if (mantissa < threshold)
			{
				mantissa = mantissa*10+d;
			}
			else n--; // a dropped integer digit still scales the value by 10

			valid = true;
			i++;
		}

// retrieve fractional part

		if ((c != 'e') && (c != 'E'))
		{
			while ( i <= last)
			{
				c = value[i];
	
				if ((c == 'e') || (c == 'E')) break;
	
				int d = Character.digit(c,10);
	
				if (d < 0)
				{
					throw new NumberFormatException(
						new String(value,first,   last-first));
				}
	
				// Fraction digits past the mantissa's capacity are ignored, and n counts only the
				// kept ones.
				if (mantissa < threshold)
				{
					mantissa = mantissa*10+d;
					n++;
				}

				valid = true;
				i++;
			}
		}

		if (!valid)
		{
			throw new NumberFormatException(
				new String(value,first,   last-first));
		}

// retrieve exponent (if any)

		if ((c == 'e') || (c == 'E'))
		{
			exponent = TextFormat.IntValue(value, i+1, last);
		}

// compute final value

		exponent -= n;
		double result =    (exponent < 0) ? mantissa/Math.pow(10,-exponent)
								: mantissa*Math.pow(10, exponent);

		return (sign != 0) ? -result : result;		
	}
	
	public static final double DoubleValue(byte [] value, int first, int last) throws NumberFormatException
	{
		int i = first;
		int sign = 0;
		long mantissa = 0;
		int exponent = 0;
		int n = 0;
		boolean valid = false;
		long threshold = overflowThreshold;

		// A value quoted at both ends is parsed without its quotes, so "\"2.5\"" reads as 2.5.
		if (value[first] == '\"' && value[last] == '\"'){
			first  = first +1;
			last   = last  -1;
			i = first;
		}
		byte c;
		c = value[i];

		while ((c == '-' || c == '+') && (i <= last))
		{
			if (c == '-') sign = (sign == 0) ? 1 : 0;
			i++;
			c = value[i];
		}

	// retrieve integer part

		while ( i <= last)
		{
			c = value[i];

			if ((c == 'e') || (c == 'E')) break;

			if (c == '.')
			{
				i++;
				break;
			}

			int d = Character.digit((char)c,10);

			if (d < 0)
			{
				throw new NumberFormatException(
					new String(value,first,   last-first));
			}

			if (mantissa < threshold)
			{
				mantissa = mantissa*10+d;
			}
			else n--; // a dropped integer digit still scales the value by 10

			valid = true;
			i++;
		}

// retrieve fractional part

		if ((c != 'e') && (c != 'E'))
		{
			while ( i <= last)
			{
				c = value[i];
	
				if ((c == 'e') || (c == 'E')) break;
	
				int d = Character.digit((char)c,10);
	
				if (d < 0)
				{
					throw new NumberFormatException(
						new String(value,first,   last-first));
				}
	
				if (mantissa < threshold)
				{
					mantissa = mantissa*10+d;
					n++;
				}

				valid = true;
				i++;
			}
		}

		if (!valid)
			return 0;

// retrieve exponent (if any)

		if ((c == 'e') || (c == 'E'))
			exponent = TextFormat.IntValue(value, i+1, last);

// compute final value

		exponent -= n;
		double result =    (exponent < 0) ? mantissa/Math.pow(10,-exponent)
								: mantissa*Math.pow(10, exponent);

		return (sign != 0) ? -result : result;		
	}

	/**
	 * Parses an optionally signed run of decimal digits and throws NumberFormatException on a
	 * non-digit or an empty digit run. The double parsers use it for their exponents.
	 */
	public static final int IntValue(char [] value, int first, int last) throws NumberFormatException
	{
		int result = 0;
		int i = first;
		int sign = 0;
		boolean valid = false;

		char c = value[i];

		while ((c == '-' || c == '+') && (i <= last))
		{
			if (c == '-') sign = (sign == 0) ? 1 : 0;
			i++;
			c = value[i];
		}

		while ( i <= last)
		{
			int d = Character.digit(value[i],10);

			if (d < 0)
				throw new NumberFormatException(new String(value,first,  last-first));

			result = result*10+d;
			valid = true;
			i++;
		}

		if (!valid)
		{
			throw new NumberFormatException(new String(value,first,  last-first));
		}

		return (sign != 0) ? -result : result;
	}
	
	public static final int IntValue(byte [] value, int first, int last) throws NumberFormatException
	{
		int result = 0;
		int i = first;
		int sign = 0;
		boolean valid = false;

		byte c;
		c = value[i];

		while ((c == '-' || c == '+') && (i <= last))
		{
			if (c == '-') sign = (sign == 0) ? 1 : 0;
			i++;
			c = value[i];
		}

		while ( i <= last)
		{
			int d = Character.digit((char)value[i],10);

			if (d < 0)
				throw new NumberFormatException(new String(value,first,  last-first));

			result = result*10+d;
			valid = true;
			i++;
		}

		if (!valid)
		{
			throw new NumberFormatException(new String(value,first,  last-first));
		}

		return (sign != 0) ? -result : result;
	}
}
