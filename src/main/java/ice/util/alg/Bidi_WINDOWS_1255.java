/*
 * Reorders a run of Windows-1255 text, from startPos to endPos in buf, for bidi display. getTypes
 * marks each position as Hebrew or English output. getStringBuffer then walks backward from the
 * end, passing each Hebrew-marked char through mirror and copying each maximal English run in its
 * original left-to-right order. Characters above '~' count as Hebrew, and lower ones are
 * classified by charMap. getStringBuffer sets types and pos, which reset clears.
 */
package ice.util.alg;

import ice.debug.Debug;

/**
	WINDOWS 1255 BiDi conversion code is incorporated here.
*/
class Bidi_WINDOWS_1255 extends Bidi
	{
	/**
	 * Input character classes from charMap; HEB is never stored in the table and is assigned to
	 * any char that isHebrew accepts.
	 */
	private final static int LET = 0;
	private final static int NUM = 1;
	private final static int HEB = 2;
	private final static int SEP = 3;
	private final static int MIR = 4;
	private final static int NOR = 5;
	private final static int WSP = 6;
	private final static int NEQ = 7;
	private final static int NSP = 8;

	//DIRECTION OF WEAK CHARS
	private final static int TURN  = 0;
	private final static int LEAVE = 1;

	//OUTPUT CHARACTER GROUPS
	private final static int STATE_HEBREW  = 0;
	private final static int STATE_ENGLISH = 1;

	/**
	 * Indexed directly by char code, so it covers only codes 0 to 127.
	 */
	private final static byte[] charMap =
		{
			NOR, NOR, NOR, NOR, NOR, NOR, NOR, NOR,		// 0
			NOR, NOR, NOR, NOR, NOR, NOR, NOR, NOR,		// 8
			NOR, NOR, NOR, NOR, NOR, NOR, NOR, NOR,		// 16
			NOR, NOR, NOR, NOR, NOR, NOR, NOR, NOR,		// 24
			WSP, SEP, NOR, NEQ, NEQ, NEQ, NOR, NOR,		// 32
			MIR, MIR, NOR, NOR, SEP, NOR, SEP, NOR,		// 40
			NUM, NUM, NUM, NUM, NUM, NUM, NUM, NUM,		// 48
			NUM, NUM, SEP, SEP, MIR, NOR, MIR, SEP,		// 56

			NOR, LET, LET, LET, LET, LET, LET, LET,		// 64
			LET, LET, LET, LET, LET, LET, LET, LET,		// 72
			LET, LET, LET, LET, LET, LET, LET, LET,		// 80
			LET, LET, LET, MIR, NOR, MIR, NOR, NOR,		// 88

			NOR, LET, LET, LET, LET, LET, LET, LET,		// 96
			LET, LET, LET, LET, LET, LET, LET, LET,		//104
			LET, LET, LET, LET, LET, LET, LET, LET,		//112
			LET, LET, LET, MIR, NOR, MIR, NOR, NOR,		//120
		};

	/**
	 * isHebrew treats any char code above this one as Hebrew.
	 */
	private final static char lastChar = '~';

	private int[] types;
	private int pos;

	protected Bidi_WINDOWS_1255(int id, char[] buf, int start, int end)
		{
		super(id, buf, start, end);
		}

	protected void reset()
		{
		types = null;
		pos = 0;
		}

	private static boolean isHebrew(char c)
		{
		return c > lastChar;
		}

	/**
		Look fo the first English alphabet or Number starting at the index passed
	*/
	private int findFirstEnglishIndex(int start, boolean forward)
		{
		// Returns -1 when no letter, digit or NEQ lies beyond start within the range. The scan
		// tests every position up to and including startPos or endPos-1.
		if (start >= startPos && start < endPos)
			{
			int inc = forward ? 1 : -1;
			for (int i = start + inc; i >= startPos && i < endPos; i += inc)
				{
				char c = buf[i];
				switch (charMap[c])
					{
					case LET:
					case NUM:
					case NEQ:
						return i;
					}
				}
			}
		return -1;
		}

	

	/**
		Make all characters after the previous English one up to index j inclusive Hebrew
	*/
	private void changeBackwardsToHebrew(int i, int j)
		{
		// Marks everything after the nearest earlier letter, digit or NEQ, through j, as Hebrew.
		// Example with startPos 0 and "ab x", where x is Hebrew at 3: index is 1, becomes 2, and
		// types[2..3] turn Hebrew, so the space after the English word leaves the English run.
		int index = findFirstEnglishIndex(i, false);
		if (Debug.trace && index < 0)
			Debug.trace("!!!! ERROR");
		index++;
		for (int k = index - startPos; k <= j; k++)
			types[k] = STATE_HEBREW;
		}

	private void getTypes()
		{
		int sz = endPos-startPos;
		types = new int[sz];
		for (int i = 0; i < sz; i++)
			types[i] = STATE_HEBREW;

		int state = STATE_HEBREW;
		int lastCharType = HEB;
		int nextCharType = HEB;
		char c, cn;
		for (int i = startPos; i < endPos; i++)
			{
			c = buf[i];
			int j = i-startPos;
			int type = HEB;
			// A one-char lookahead; past the end of the range the next char counts as HEB.
			if (i+1 < endPos)
				{
				cn = buf[i+1];
				if (isHebrew(cn))
					nextCharType = HEB;
				else
					nextCharType = charMap[cn];
				}
			else
				nextCharType = HEB;
			if (isHebrew(c))
				{
				//HEBREW ALPHABET
				if (state == STATE_ENGLISH)
					{
					changeBackwardsToHebrew(i, j);
					state = STATE_HEBREW;
					}
				}
			else
				{
				type = charMap[c];
				switch (type)
					{
					case LET:
						if (state == STATE_HEBREW)
							state = STATE_ENGLISH;
						types[j] = STATE_ENGLISH;
						break;
					case NUM:
						types[j] = STATE_ENGLISH;
						break;
					case WSP:
						//WHITE SPACE
						if (state == STATE_ENGLISH)
							types[j] = STATE_ENGLISH;
						if (state == STATE_HEBREW)
							types[j] = STATE_HEBREW;
						break;
					case NEQ:
						if (state == STATE_ENGLISH)
							{
							// In an English run, an NEQ char stays English when a letter or digit
							// touches it on either side; otherwise the run is closed back to the
							// last English char.
							if ((lastCharType == LET || lastCharType == NUM) ||
								 (nextCharType == LET || nextCharType == NUM))
								{
								types[j] = STATE_ENGLISH;
								}
							else
								{
								changeBackwardsToHebrew(i, j);
								state = STATE_HEBREW;
								}
							}
						else
							{
							// In Hebrew context, an NEQ char stays with a preceding number.
							if (lastCharType == NUM)
								{
								types[j] = STATE_ENGLISH;
								}
							else
								{
								types[j] = STATE_HEBREW;
								}
							}
						break;
					default:
						// Separators, mirrored and other chars follow an English run, or join two
						// digits, as with the '.' in "1.5".
						if (state == STATE_ENGLISH ||
							 (lastCharType == NUM && nextCharType == NUM))
							types[j] = STATE_ENGLISH;
						else
							{
							if (state == STATE_HEBREW)
								types[j] = STATE_HEBREW;
							}
						break;
					}
				}
			// Hebrew chars leave type as HEB, so the lookbehind sees them as HEB.
			lastCharType = type;
			}
		}



	protected StringBuffer getStringBuffer()
		{
		StringBuffer sbuf = new StringBuffer();
		if (endPos == startPos)
			return sbuf;
		// Trailing spaces are skipped; an all-space range yields an empty result.
		pos = endPos-1;
		//SKIP ALL WSP STARTING FROM THE END
		while (buf[pos] == ' ')
			{
			if (pos == startPos)
				return sbuf;
			pos--;
			}

		// Shrinks endPos so that getTypes and the run scans ignore the trimmed spaces.
		endPos = pos+1;
		getTypes();
		while (pos >= startPos)
			{
			char c = buf[pos];
			int j = pos-startPos;
			int type = types[j];
			if (type != STATE_ENGLISH)
				{
				sbuf.append(mirror(c));
				pos--;
				continue;
				}
			else
				{
				// Scans back to the run start k, then appends k..mark forward. Example: types
				// H,E,E with pos at index 2 gives k=1, appends buf[1] and buf[2], and then
				// continues at index 0.
				int mark = j;
				int k;
				for (k = mark-1; k >= 0 && types[k] == STATE_ENGLISH; k--)
					;
				k++;
				int m;
				for (m = k; m <= mark; m++)
					{
					char cc = buf[m+startPos];
					sbuf.append(cc);
					}
				// A run that starts at index 0 ends the walk.
				if (k == 0)
					break;
				else
					{
					pos = k+startPos-1;
					continue;
					}
				}
			}
		return sbuf;
		}
	}
//=============================================================================================
