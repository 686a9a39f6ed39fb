/*
 * Decides whether a callee number may be called, using a digit tree decoded from the prefix string
 * stored in AppPrefs. savePrefix stores the string that a BackendClient reports. isPrefixAllowed
 * reads that string, expands its letters into '0', '1' and '+' symbols with convertToBits, builds
 * nested ten-slot Vectors with parseTable, and walks the tree by the number's digits until it
 * reaches a 0 or 1 leaf. The tree is held in one static field that every check rebuilds.
 */
package com.raldenix.android.cheapCalls.support;

import android.content.Context;
import android.util.Log;

import com.raldenix.android.cheapCalls.background.BackendClient;

import java.util.Vector;

public class NumberPrefixCheck {
  /**
   * Root of the decoded tree, where slot i holds the subtree or leaf for digit i. Each
   * isPrefixAllowed call overwrites it before reading it.
   */
  private static Vector prefixTable;


  private static String prefix(Context context) {
    return AppPrefs.getPrefix(context);
  }

  public static void savePrefix(Context context, BackendClient client) {
    //	save the service prefix, if any
    String prefix = client.getPrefix();
    // A null or empty prefix from the client leaves the stored prefix unchanged.
    if (prefix != null && !prefix.equals("")) {
      AppPrefs.setPrefix(context, prefix);
    }
  }

  // table handling
  private static void loadPrefixTable(String prefix) {
    String prefixTableAs8BitString = NumberPrefixCheck.convertToBits(prefix);
    // Parsing starts at position 0. Only the tree in element 0 is kept, and the returned end
    // position is dropped.
    NumberPrefixCheck.prefixTable = (Vector)parseTable(prefixTableAs8BitString.getBytes(), 0)[0];
  }

  public static boolean isPrefixAllowed(Context context, String calleeNumber) {
    // Null numbers and numbers shorter than four characters are refused without building the
    // table.
    if (calleeNumber != null && calleeNumber.length() >= 4) {
      String prefix = NumberPrefixCheck.prefix(context);
      if (prefix.equals("")) {
        Log.e("CHEAP_CALLS", "NumberPrefixCheck failed. Prefix equals default prefix.");
        return false;
      }

      // The leading '+' is dropped so that the first digit indexes the root; "+49" walks digit 4
      // and then digit 9.
      if (calleeNumber.startsWith("+")) {
        calleeNumber = calleeNumber.substring(1);
      }

      loadPrefixTable(prefix);

      if (prefixTable != null) {
        Object[] elementChange = new Object[1];
        elementChange[0] = NumberPrefixCheck.prefixTable;
        int startIndex = 0;
        try {
//		walk the table digit by digit until an Integer leaf decides;
//		a leaf of 1 means the prefix is allowed
          for (int i = startIndex; i < calleeNumber.length(); i++) {
//				change depth one level if the current element is a Vector
            elementChange[0] = ((Vector)elementChange[0]).elementAt(Integer.parseInt(calleeNumber.substring(i, i + 1)));
            if (Integer.class.isInstance(elementChange[0])) {
              return ((Integer)elementChange[0]).intValue() == 1;
            }
          }
        }
        catch (Exception e){
          // non-digit characters or a missing table entry mean the prefix is not allowed
        }
        // Reached when the digits run out before a leaf is found.
        return false;
      }
    }
    return false;
  }

  /**
   * Reads exactly ten slots, one per digit, starting at currPos, and returns the Vector together
   * with the position after the last symbol used. '0' and '1' become leaves, '+' opens a nested
   * table read by recursion, any other byte gives null, and reading past the end pads the
   * remaining slots with null. Example: "+1111111111000000000" gives slot 0 a subtable of ten 1
   * leaves and gives slots 1 to 9 leaves of 0. Numbers starting with 0 are then allowed and all
   * others are refused.
   */
  private static Object[] parseTable(byte[] mask, int currPos) {

    Vector vector = new Vector(10);
    for (int q = 0; q < 10; q++) {
      if (currPos >= mask.length) {
        vector.addElement(null);
      }
      else if (mask[currPos] == (byte)'0') {
        currPos++;
        vector.addElement(Integer.valueOf(0));
      }
      else if (mask[currPos] == (byte)'1') {
        currPos++;
        vector.addElement(Integer.valueOf(1));
      }
      else if (mask[currPos] == (byte)'+') {
        currPos++;
        Object[] ret = NumberPrefixCheck.parseTable(mask, currPos);
        vector.addElement(ret[0]);
        currPos = ((Integer) ret[1]).intValue();
      }
      else {
        currPos++;
        vector.addElement(null);
      }
    }
    return new Object[] { vector, Integer.valueOf(currPos) };
  }

  // lower case letters expand to runs of '0', upper case letters to runs of '1'
  private static String convertToBits(String prefixTableAsString) {
    // Each letter expands to its distance from 'a' or 'A' plus one: 'c' gives "000", and "Ji"
    // gives ten '1's followed by nine '0's. '<' and '>' each add two symbols, '#' adds two '+',
    // and any other character is skipped.
    StringBuffer stringBuffer = new StringBuffer();
    byte b[] = prefixTableAsString.getBytes();
    for (int i = 0; i < b.length; i++) {
      if (b[i] >= 'a' && b[i] <= 'z') {
        for (int j = b[i]; j >= 'a'; j--)
          stringBuffer.append('0');
      }
      else if (b[i] >= 'A' && b[i] <= 'Z') {
        for (int j = b[i]; j >= 'A'; j--)
          stringBuffer.append('1');
      }
      else if (b[i] == '<')
        stringBuffer.append("10");
      else if (b[i] == '>')
        stringBuffer.append("01");
      else if (b[i] == '+')
        stringBuffer.append('+');
      else if (b[i] == '#')
        stringBuffer.append("++");
    }
    return stringBuffer.toString();
  }
}
