/*
 * Keeps a stack of named integer counters in parallel names and values arrays, with num live
 * entries. resetCounters pushes entries on top and removeCounters pops as many as its vector holds
 * pairs, so the two must be called with vectors of the same size. incCounters and updateCounters
 * change the newest entry with a matching name, or insert one at the bottom. getCounterValue
 * formats the newest match, or all matches oldest first, in decimal, roman or alphabetic style.
 */
package ice.pilots.html4;

import java.util.Vector;

class CSSCounters {
   /**
    * num counts live entries; maxNum is the array capacity, doubled by grow.
    */
   private int num = 0;
   private int maxNum = 8;
   private int[] values = new int[maxNum];
   private String[] names = new String[maxNum];

   /**
    * Empties the stack but keeps the arrays.
    */
   void clear() {
      num = 0;
   }

   // The vectors passed in hold alternating name/value pairs.
   void resetCounters(Vector v) {
      // Each pair is pushed on top, so an older counter of the same name is shadowed, not
      // replaced.
      for (int i = 0; i < v.size(); i += 2) {
         String name = (String)v.elementAt(i);
         Integer val = (Integer)v.elementAt(i + 1);

         if (num == maxNum) {
            grow();
         }

         names[num] = name;
         values[num] = val.intValue();
         num++;
      }
   }

   void removeCounters(Vector v) {
      // Pops one entry per name/value pair; e.g. a 4-element vector removes 2 entries.
      num -= v.size() >> 1;
   }

   void incCounters(Vector v) {
      outer:
      for (int i = 0; i < v.size(); i += 2) {
         String name = (String)v.elementAt(i);
         Integer val = (Integer)v.elementAt(i + 1);

         // Searches from the newest entry down, so the innermost counter of that name changes.
         for (int j = num - 1; j >= 0; j--) {
            if (names[j].equals(name)) {
               values[j] += val.intValue();

               continue outer;
            }
         }

         if (num == maxNum) {
            grow();
         }

         // An unknown counter is shifted in at index 0, below every entry, so later pops still
         // take off the entries resetCounters pushed.
         System.arraycopy(names, 0, names, 1, num);
         System.arraycopy(values, 0, values, 1, num);
         num++;
         names[0] = name;
         values[0] = val.intValue();
      }
   }

   /**
    * Same search and insertion as incCounters, but the value is assigned instead of added.
    */
   void updateCounters(Vector v) {
      outer:
      for (int i = 0; i < v.size(); i += 2) {
         String name = (String)v.elementAt(i);
         Integer val = (Integer)v.elementAt(i + 1);

         for (int j = num - 1; j >= 0; j--) {
            if (names[j].equals(name)) {
               values[j] = val.intValue();

               continue outer;
            }
         }

         if (num == maxNum) {
            grow();
         }

         System.arraycopy(names, 0, names, 1, num);
         System.arraycopy(values, 0, values, 1, num);
         num++;
         names[0] = name;
         values[0] = val.intValue();
      }
   }

   /**
    * An unknown name gives an empty string. With multiple set, matches are joined oldest first,
    * e.g. entries item=1 then item=2 with sep "." give 1.2.
    */
   String getCounterValue(String name, boolean multiple, String sep, int style) {
      String val = "";

      if (multiple == false) {
         for (int j = num - 1; j >= 0; j--) {
            if (names[j].equals(name)) {
               val = getValue(values[j], style);

               break;
            }
         }
      }
      else {
         for (int j = 0; j < num; j++) {
            if (names[j].equals(name)) {
               val += getValue(values[j], style);

               if (j < num - 1) {
                  val += sep;
               }
            }
         }
      }

      return val;
   }

   /**
    * Styles 102 and 103 give lower and upper roman for positive values, 105-106 and 107-108 lower
    * and upper letters; any other style, and roman for zero or less, falls back to decimal.
    */
   private String getValue(int i, int style) {
      switch (style) {
         case 102 :
            if (i > 0) {
               return getLowerRomanValue(i);
            }

            break;

         case 103 :

            if (i > 0) {
               return getUpperRomanValue(i);
            }

            break;

         case 105 :
         case 106 :
            return getLowerAlphaValue(i);

         case 107 :
         case 108 :
            return getUpperAlphaValue(i);

         default :
            break;
      }

      return String.valueOf(i);
   }

   private String getLowerAlphaValue(int n) {
      return getAlphaValue(n, 'a', 'z');
   }

   private String getUpperAlphaValue(int n) {
      return getAlphaValue(n, 'A', 'Z');
   }

   /**
    * Letters count like digits with no zero: subtracting 1 before each step makes 26 map to z and
    * 27 to aa. Example: 28 gives digit 1 and c=1, then digit 0, so "ab". Zero gives "@", and a
    * negative value gets its magnitude's letters after a '-'.
    */
   private String getAlphaValue(int n, int firstChar, int lastChar) {
      String result = "";

      if (n == 0) {
         return "@";
      }

      int c = n;

      if (c < 0) {
         c = -c;
      }

      int num = lastChar - firstChar + 1;

      while (c > 0) {
         int digit = (c - 1) % num;
         c = (c - 1) / num;
         String str = String.valueOf((char)(firstChar + digit));
         result = str + result;
      }

      if (n < 0) {
         result = "-" + result;
      }

      return result;
   }

   /**
    * Converts one decimal digit at a time, units to thousands, each place with its own letters.
    * Example: 1994 gives iv, xc, cm, m, assembled as mcmxciv.
    */
   private String getLowerRomanValue(int n) {
      String result = digitToRoman(n % 10, "i", "v", "x");
      n /= 10;
      result = digitToRoman(n % 10, "x", "l", "c") + result;
      n /= 10;
      result = digitToRoman(n % 10, "c", "d", "m") + result;
      n /= 10;
      result = digitToRoman(n % 10, "m", "h", " ") + result;
      n /= 10;

      return result;
   }

   private String getUpperRomanValue(int n) {
      String result = digitToRoman(n % 10, "I", "V", "X");
      n /= 10;
      result = digitToRoman(n % 10, "X", "L", "C") + result;
      n /= 10;
      result = digitToRoman(n % 10, "C", "D", "M") + result;
      n /= 10;
      result = digitToRoman(n % 10, "M", "H", " ") + result;
      n /= 10;

      return result;
   }

   /**
    * Digits 4 and 9 use the subtractive forms, the others repeat one after an optional five.
    */
   private String digitToRoman(int n, String one, String five, String ten) {
      switch (n) {
         case 0 :
            return "";

         case 1 :
            return one;

         case 2 :
            return one + one;

         case 3 :
            return one + one + one;

         case 4 :
            return one + five;

         case 5 :
            return five;

         case 6 :
            return five + one;

         case 7 :
            return five + one + one;

         case 8 :
            return five + one + one + one;

         case 9 :
            return one + ten;

         default :
            return "";
      }
   }

   /**
    * Doubles capacity and copies only the live entries.
    */
   private final void grow() {
      maxNum *= 2;

      String[] tmp1 = new String[maxNum];
      int[] tmp2 = new int[maxNum];

      System.arraycopy(names, 0, tmp1, 0, num);
      System.arraycopy(values, 0, tmp2, 0, num);
      names = tmp1;
      values = tmp2;
   }
}
