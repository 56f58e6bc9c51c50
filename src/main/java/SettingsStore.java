/*
 * Persists game data in three MIDP record stores and reads localized text and promotion settings
 * from the application's resources and properties. saveSettings packs the fields for one storeId
 * into the static buffer, and writeRecord replaces that whole store with a single record.
 * loadSettings reads the last record back and decodes the same fields in the same order, so the
 * two methods must change together. readStringTable decodes length-prefixed byte strings from a
 * resource table. loadGmgConfig fills mode, urls and related fields from GMG-* properties,
 * loadSettingsText fills labels from a settings text file, and openPlatformUrl hands a URL to the
 * platform.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SettingsStore {
  static boolean platformRequested = false;
  private static byte[] buffer;
  private static RecordStore recordStore = null;

  /**
   * PUSH, MENU and EXIT select which record store loadSettings and saveSettings use (BZP, BZR,
   * BZS), and they are also used as the values of location.
   */
  final static int PUSH = 0;
  final static int MENU = 1;
  final static int EXIT = 2;

  final static int PROMPT = 0;
  final static int MENU_ITEM = 1;
  final static int CLOSE_ITEM = 2;
  final static int MESSAGE = 3;
  
  private static String[] languageCodes = {"en", "fr", "it", "de", "es", "pt", "br"};

  /**
   * mode is 0 when off, 1 for On and 2 for Slideshow; staticMode is 0 for WAP and 1 for Static.
   */
  static int mode;
  static int staticMode;

  static boolean initialized = false;

  static String[] labels = new String[5];

  static String[] urls;
  private static String prompt;
  private static String menuLabel;
  private static String message;
  private static String closeLabel;
  static int appState;
  static int location;
  static boolean imageFound;

  /**
   * Reads a big-endian int. Masking each byte with 0xff stops sign extension, so bytes 00 00 01 02
   * give 258 and FF FF FF FE give -2.
   */
  private static int readInt(byte[] buffer, int offset) {
    return ((buffer[offset  ] & 0xff) << 24) +
      ((buffer[offset + 1] & 0xff) << 16) +
      ((buffer[offset + 2] & 0xff) << 8) +
      (buffer[offset + 3] & 0xff);
  }

  /**
   * Writes i big-endian at offset and returns 4, so callers can add the result to their running
   * offset; 258 becomes 00 00 01 02.
   */
  private static int writeInt(int i, byte[] buffer, int offset) {
    buffer[offset++] = (byte) (i >>> 24);
    buffer[offset++] = (byte) (i >> 16);
    buffer[offset++] = (byte) (i >> 8);
    buffer[offset]   = (byte) i;
    return 4;
  }

  /**
   * Opening with create set makes sure the store exists before it is deleted. Any
   * RecordStoreException, including a failed delete, still returns true. Only other exceptions
   * return false, and false makes writeRecord skip the write.
   */
  static boolean deleteStore(String name) {
    recordStore = null;
    try {
      recordStore = RecordStore.openRecordStore(name, true);
      if (recordStore != null) {
        recordStore.closeRecordStore();
        RecordStore.deleteRecordStore(name);
        recordStore = null;
      }
      return true;
    } catch (RecordStoreException rse) {
      return true;
    } catch (Exception e) {
      return false;
    }
  }
  
  /**
   * Returns the record with the highest ID from 1 to getNumRecords, which is the only record when
   * writeRecord made the store. A missing store throws on open and reaches the catch, where
   * closing the null store fails quietly; the store is then deleted and null returned. An empty
   * store is deleted and also yields null. Any other failure, such as a gap in record IDs,
   * discards the whole store.
   */
  private static byte[] readRecord(String name) {
    byte[] record = null;
    recordStore = null;

    try {
      recordStore = RecordStore.openRecordStore(name, false);
      int n = recordStore.getNumRecords();
      if (n == 0) {
        recordStore.closeRecordStore();
        deleteStore(name);
      } else {
        for (int i = 0; i < n; i++) {
          record = recordStore.getRecord(i + 1);
        }
        recordStore.closeRecordStore();
      }
    } catch (Exception e) {
      try { recordStore.closeRecordStore(); } catch (Exception x) { }
      deleteStore(name);
      return null;
    }
    return record;
  }
  
  /**
   * Each save replaces the store: it is deleted, recreated and given one record made of the first
   * writeLength bytes of buffer, which the caller must fill first. If space is short, the new
   * store is left empty, so the old data is gone and the next readRecord returns null. A failed
   * write deletes the store.
   */
  private static void writeRecord(String name, int writeLength) {
    if (deleteStore(name)) {
      recordStore = null;

        try {
          recordStore = RecordStore.openRecordStore(name, true);
          if (writeLength > recordStore.getSizeAvailable()) {
            recordStore.closeRecordStore();
            return;
          }
          recordStore.addRecord(buffer, 0, writeLength);
          recordStore.closeRecordStore();
        } catch (Exception e) {
         try { recordStore.closeRecordStore(); } catch (Exception x) { }
         deleteStore(name);
        }
      }
  }

  /*****************************************************************************
  //  load/save settings
  *****************************************************************************/
  static void loadSettings(int storeId) {
    
    byte[] record;
    char[] chars = new char[4];
    int at = 0;

    // The field order here must match saveSettings exactly, because nothing in the record marks
    // where one field ends. The saved version prefix is skipped by its own length: a version holds
    // only digits and dots, and the flag byte after it is 0 or 1.
    if (storeId == PUSH) {
      // A record shorter than this layout throws ArrayIndexOutOfBoundsException out of
      // loadSettings, because only readRecord catches failures.
      if ((record = readRecord("BZP")) != null) {
        while (record[at] == '.' || (record[at] >= '0' && record[at] <= '9')) at++; // skip the saved version string
        CodeBreakGame.singleSaveExists = record[at++] == 0 ? false : true;
        CodeBreakGame.partySaveExists = record[at++] == 0 ? false : true;
    
        GameBoard.savedSingleSlot = readInt(record, at);
        at = at + 4;
        GameBoard.savedSingleOpenColumn = readInt(record, at);
        at = at + 4;
        GameBoard.savedSingleEntries = readInt(record, at);
        at = at + 4;
        GameBoard.savedSingleTotal = readInt(record, at);
        at = at + 4;
        GameBoard.savedSingleAvatar = readInt(record, at);
        at = at + 4;
        
        for (int i = 0; i < 4; i++) {
          // Each name takes four bytes. A byte of 0x80 or more sign-extends to a char of 0xFF80 or
          // above, so only ASCII names read back unchanged; trim removes the spaces that
          // saveSettings pads with.
          chars[i] = (char) record[at++];
        }
        GameBoard.savedSingleName = new String(chars).trim();

        // Medals are one byte each, row by row over stageMedals. The record holds no sizes, so the
        // array shapes must match those in use when the record was saved.
        for (int i = 0; i < GameBoard.stageMedals.length; i++) {
          for (int j = 0; j < GameBoard.stageMedals[i].length; j++) {
            GameBoard.stageMedals[i][j] = record[at++];
          }
        }
         
        GameBoard.savedPartySlot = readInt(record, at);
        at = at + 4;
        GameBoard.pageOffset = readInt(record, at);
        at = at + 4;
        GameBoard.savedPartyEntries = readInt(record, at);
        at = at + 4;

        for (int i = 0; i < 4; i++) {
          GameBoard.savedPartyTotals[i] = readInt(record, at);
          at = at + 4;
          GameBoard.savedPartyAvatars[i] = readInt(record, at);
          at = at + 4;

          for (int j = 0; j < 4; j++) {
            chars[j] = (char) record[at++];
          }
          GameBoard.savedNames[i] = new String(chars).trim();
        } 

        GameBoard.bestScore = readInt(record, at);
        at = at + 4;
        GameBoard.bestScoreIndex = record[at++];
        GameBoard.bestTime = ((int) record[at++] & 0xff) << 56;
        GameBoard.bestTime = GameBoard.bestTime + (((int) record[at++] & 0xff) << 48);
        GameBoard.bestTime = GameBoard.bestTime + (((int) record[at++] & 0xff) << 40);
        GameBoard.bestTime = GameBoard.bestTime + (((int) record[at++] & 0xff) << 32);
        GameBoard.bestTime = GameBoard.bestTime + (((int) record[at++] & 0xff) << 24);
        GameBoard.bestTime = GameBoard.bestTime + (((int) record[at++] & 0xff) << 16);
        GameBoard.bestTime = GameBoard.bestTime + (((int) record[at++] & 0xff) << 8);
        GameBoard.bestTime = GameBoard.bestTime + (((int) record[at++] & 0xff));
        GameBoard.bestTimeIndex = record[at++];
        GameBoard.bestStreak = record[at++];
        GameBoard.bestStreakIndex = record[at++];
        GameBoard.bestRightCount = record[at++];
        GameBoard.bestRightCountIndex  = record[at++];

        // Nine groups follow, each made of usedQuestionBits[i].length ints and then one count int;
        // the group count is fixed at 9 whatever the array length.
        for (int i = 0; i < 9; i++) {
          for (int j = 0; j < GameBoard.usedQuestionBits[i].length; j++) {
            GameBoard.usedQuestionBits[i][j] = readInt(record, at);
            at = at + 4;
          }

          GameBoard.usedQuestionCounts[i] = readInt(record, at);
          at = at + 4;
        }
      }
    } else if (storeId == MENU) {
      // The layout is 16 sets x 3 entries x (4 name bytes + 3 ints) = 768 bytes, then one byte per
      // unlockedLevels entry, then 10 x (1 flag + 4 name bytes) = 50 bytes. The names are not trimmed,
      // so padding spaces stay in highScoreNames.
      if ((record = readRecord("BZR")) != null) {
        for (int i = 0; i < 16; i++) {
          for (int j = 0; j < 3; j++) {
            for (int k = 0; k < 4; k++) {
              chars[k] = (char) record[at++];
            }
            CodeBreakGame.highScoreNames[i][j] = new String(chars);
            CodeBreakGame.highScores[i][j] = readInt(record, at);
            at = at + 4;
            CodeBreakGame.highScoreAvatars[i][j] = readInt(record, at);
            at = at + 4;
            CodeBreakGame.highScoreFlags[i][j] = readInt(record, at);
            at = at + 4;
          }
        }

        for (int i = 0; i < CodeBreakGame.unlockedLevels.length; i++) {
          CodeBreakGame.unlockedLevels[i] = record[at++] == 0 ? false : true;
        }

        for (int i = 0; i < 10; i++) {
          CodeBreakGame.earnedAchievements[i] = record[at++] == 0 ? false : true;
          for (int j = 0; j < 4; j++) {
            chars[j] = (char) record[at++];
          }
          CodeBreakGame.achievementHolders[i] = new String(chars);
        }
      }
    } else if (storeId == EXIT) {
      if ((record = readRecord("BZS")) != null) {
        GameScreen.vibrateOn = record[0] == 1 ? true : false;
      }
    }
  }
  
  static void saveSettings(int storeId) {
    int at = 0;
    if (storeId == PUSH) {
      // If the fields outgrow the 500-byte buffer, or MIDlet-Version is absent, the exception is
      // swallowed before writeRecord runs, so the previous BZP record stays in place.
      buffer = new byte[500];
      try {
        
        char[] chars = Buzz.instance.getAppProperty("MIDlet-Version").toCharArray();

        for (int i = 0; i < chars.length; i++) {
          buffer[at++] = (byte) chars[i];
        }
        
        buffer[at++] = (byte) (CodeBreakGame.singleSaveExists ? 1 : 0);
        buffer[at++] = (byte) (CodeBreakGame.partySaveExists ? 1 : 0);
        
        at = at + writeInt(GameBoard.savedSingleSlot, buffer, at);
        at = at + writeInt(GameBoard.savedSingleOpenColumn, buffer, at);
        at = at + writeInt(GameBoard.savedSingleEntries, buffer, at);
        at = at + writeInt(GameBoard.savedSingleTotal, buffer, at);
        at = at + writeInt(GameBoard.savedSingleAvatar, buffer, at);

        // Names are cut or padded with spaces to exactly four bytes, and each char keeps only its
        // low 8 bits; an empty name becomes four spaces.
        for (int i = 0; i < 4; i++) {
          if (i < GameBoard.savedSingleName.length()) {
            buffer[at++] = (byte) GameBoard.savedSingleName.charAt(i);
          } else {
            buffer[at++] = 0x20;
          }
        }
        
        for (int i = 0; i < GameBoard.stageMedals.length; i++) {
          for (int j = 0; j < GameBoard.stageMedals[i].length; j++) {
            buffer[at++] = GameBoard.stageMedals[i][j];
          }
        }
             
        at = at + writeInt(GameBoard.savedPartySlot, buffer, at);
        at = at + writeInt(GameBoard.pageOffset, buffer, at);
        at = at + writeInt(GameBoard.savedPartyEntries, buffer, at);

        for (int i = 0; i < 4; i++) {
          at = at + writeInt(GameBoard.savedPartyTotals[i], buffer, at);
          at = at + writeInt(GameBoard.savedPartyAvatars[i], buffer, at);
          
          for (int j = 0; j < 4; j++) {
            if (j < GameBoard.savedNames[i].length()) {
              buffer[at++] = (byte) GameBoard.savedNames[i].charAt(j);
            } else {
              buffer[at++] = 0x20;
            }
          }
        }
        
        at = at + writeInt(GameBoard.bestScore, buffer, at);
        buffer[at++] = GameBoard.bestScoreIndex;
        buffer[at++] = (byte) ((GameBoard.bestTime >> 56) & 0xff);
        buffer[at++] = (byte) ((GameBoard.bestTime >> 48) & 0xff);
        buffer[at++] = (byte) ((GameBoard.bestTime >> 40) & 0xff);
        buffer[at++] = (byte) ((GameBoard.bestTime >> 32) & 0xff);
        buffer[at++] = (byte) ((GameBoard.bestTime >> 24) & 0xff);
        buffer[at++] = (byte) ((GameBoard.bestTime >> 16) & 0xff);
        buffer[at++] = (byte) ((GameBoard.bestTime >> 8) & 0xff);
        buffer[at++] = (byte) (GameBoard.bestTime & 0xff);
        buffer[at++] = GameBoard.bestTimeIndex;
        buffer[at++] = GameBoard.bestStreak;
        buffer[at++] = GameBoard.bestStreakIndex;
        buffer[at++] = GameBoard.bestRightCount;
        buffer[at++] = GameBoard.bestRightCountIndex;

        for (int i = 0; i < 9; i++) {
          for (int j = 0; j < GameBoard.usedQuestionBits[i].length; j++) {
            at = at + writeInt(GameBoard.usedQuestionBits[i][j], buffer, at);
          }

          at = at + writeInt(GameBoard.usedQuestionCounts[i], buffer, at);
        }

        writeRecord("BZP", at);
        
      } catch (Exception e)  { }

      buffer = null;
    } else if (storeId == MENU) {
      // The MENU layout needs 818 bytes plus unlockedLevels.length, which fits within 1600.
      buffer = new byte[1600];
      try {
        for (int i = 0; i < 16; i++) {
          for (int j = 0; j < 3; j++) {
            for (int k = 0; k < 4; k++) {
              if (k < CodeBreakGame.highScoreNames[i][j].length()) {
                buffer[at++] = (byte) CodeBreakGame.highScoreNames[i][j].charAt(k);
              } else {
                buffer[at++] = 0x20;
              }
            }
            at = at + writeInt(CodeBreakGame.highScores[i][j], buffer, at);
            at = at + writeInt(CodeBreakGame.highScoreAvatars[i][j], buffer, at);
            at = at + writeInt(CodeBreakGame.highScoreFlags[i][j], buffer, at);
          }
        }

        for (int i = 0; i < CodeBreakGame.unlockedLevels.length; i++) {
          buffer[at++] = (byte) (CodeBreakGame.unlockedLevels[i] ? 1 : 0);
        }

        for (int i = 0; i < 10; i++) {
          buffer[at++] = (byte) (CodeBreakGame.earnedAchievements[i] ? 1 : 0);
          for (int j = 0; j < 4; j++) {
            if (j < CodeBreakGame.achievementHolders[i].length()) {
              buffer[at++] = (byte) CodeBreakGame.achievementHolders[i].charAt(j);
            } else {
              buffer[at++] = 0x20;
            }
          }
        }

        // An exception while packing skips this call, leaving the stored BZR record as it was.
        writeRecord("BZR", at);
      } catch (Exception e) { }

      buffer = null;
    } else if (storeId == EXIT) {
      // The EXIT record is a single byte: 1 means vibrateOn is true.
      buffer = new byte[10];
      try {
        buffer[0] = (byte) (GameScreen.vibrateOn ? 1 : 0);
        writeRecord("BZS", 1);
      } catch (Exception e)  { }

      buffer = null;
    }
  }
  /*****************************************************************************
  //  stringArray <- table read from GameLoop.resourcePaths[type]
  *****************************************************************************/
  static void readStringTable(int type, String[] stringArray, short[] indices) {
    
    System.gc();

    try {
      DataInputStream dataStream = new DataInputStream(Buzz.instance.getClass().getResourceAsStream(GameLoop.resourcePaths[type]));

      // For types 0 to 2 the resource begins with a table of int offsets, one per type. For type
      // 2: skip 8 bytes, read the int at bytes 8 to 11, say 100, then skip 100 - 8 - 4 = 88 bytes
      // to land on byte 100. Other types skip one 4-byte header and read the table right after it.
      if (type < 3) {
        dataStream.skip(type << 2);                               // skip to this table's offset entry
        dataStream.skip(dataStream.readInt() - (type << 2) - 4);  // seek to the table itself
      } else {
        dataStream.skip(4);
      }
      
      // Two shorts follow: the string count, then the size of the reusable char buffer, which must
      // cover the longest string. A longer string overruns the buffer and ends the read, leaving
      // later entries unset.
      int[] textLengths = new int[dataStream.readShort()];
      
      char[] chars = new char[dataStream.readShort()];   // reusable buffer
        
      for (int i = 0; i < textLengths.length; i++) {
        textLengths[i] = dataStream.readByte();   // read array of text sizes (bytes)
        // readByte is signed, so a set high bit marks a two-byte length: the low 7 bits come first
        // and the next byte supplies bits 7 and up. Bytes 0x85 0x02 give 5 + 2 * 128 = 261, while
        // lengths up to 127 use one byte.
        if ((textLengths[i] & 0x80) != 0) {
          textLengths[i] = (textLengths[i] & 0x7f) | ((dataStream.readByte()) << 7); // high bits of text size
        }
      }
      
      for (int i = 0; i < textLengths.length; i++) {
        for (int j = 0; j < textLengths[i]; j++) {
            int character = dataStream.readByte();
            // Bytes are taken as unsigned 0 to 255 and map one-to-one onto chars, so byte 0xE9
            // becomes char 0xE9.
            if (character < 0) {
              character = character + 256;
            }
            chars[j] = (char) character;
        }

        // With indices, only strings whose position appears in indices are built and every other
        // slot is set to null; their bytes are still read so the stream stays in step.
        if (indices == null) {
          stringArray[i] = new String(chars, 0, textLengths[i]);
        } else {
          int j = 0;

          while (j < indices.length) {
            if (indices[j] == i) {
              break;
            }
            j++;
          }

          if (j < indices.length) {
            stringArray[i] = new String(chars, 0, textLengths[i]);
          } else {
            stringArray[i] = null;
          }
        }
      }
      dataStream.close();

    } catch (Exception e) {
    }
    
    System.gc();
  }
  
  static void loadGmgConfig() {
    // mode is reset first, so a missing or unrecognized GMG-Modes or GMG-Mode value turns the
    // feature off, and the early return leaves every other field untouched.
    mode = 0;

    String propertyValue = Buzz.instance.getAppProperty("GMG-Modes");
    if (propertyValue == null) {
      propertyValue = Buzz.instance.getAppProperty("GMG-Mode");
    }
    
    if (propertyValue != null) {
      if (propertyValue.equals("Off")) {
        mode = 0;
      } else if (propertyValue.equals("On")) {
        mode = 1;
      } else if (propertyValue.equals("Slideshow")) {
        mode = 2;
      }
    }

    if (mode == 0) {
      return;
    }

    propertyValue = Buzz.instance.getAppProperty("GMG-AppState");
    if (propertyValue != null) {
      // An unrecognized value leaves appState as it was; only a missing property forces 0.
      // staticMode below follows the same rule.
      if (propertyValue.equals("Open")) {
        appState = 1;
      } else if (propertyValue.equals("Close")) {
        appState = 0;
      }
    } else {
      appState = 0;
    }

    propertyValue = Buzz.instance.getAppProperty("GMG-Type");
    if (propertyValue != null) {
      if (propertyValue.equals("WAP")) {
        staticMode = 0;
      } else if (propertyValue.equals("Static")) {
        staticMode = 1;
      }
    } else {
      staticMode = 0;
    }

    urls = new String[4];
    urls[0] = Buzz.instance.getAppProperty("GMG-URL1");
    urls[1] = Buzz.instance.getAppProperty("GMG-URL2");
    urls[2] = Buzz.instance.getAppProperty("GMG-URL3");
    urls[3] = Buzz.instance.getAppProperty("GMG-URLT");

    // labels[4] takes GMG-URLT before the http prefix is added, so it holds the property text as
    // written.
    if (urls[3] != null) {
      labels[4] = urls[3];
    }
  
    // For the WAP type, On needs GMG-URLT and Slideshow needs all of GMG-URL1 to GMG-URL3;
    // otherwise the feature is turned off. The Static type skips this check.
    if ((staticMode == 0) && 
      ((mode == 1 && urls[3] == null) || (mode == 2 && (urls[0] == null || urls[1] == null || urls[2] == null)))) {
      mode = 0;
      return;
    }

    for (int i = 0; i < 4; i++) {
      if ((urls[i] != null) && (!urls[i].startsWith("http://"))) {
        urls[i] = "http://" + urls[i];
      }
    }

    propertyValue = Buzz.instance.getAppProperty("GMG-Location");
    // Without GMG-Location the placement defaults to MENU, and the method returns before the image
    // check, leaving imageFound as it was. An unrecognized value keeps the old location but still
    // runs the check.
    if (propertyValue != null) {
      if (propertyValue.equals("Exit")) {
        location = EXIT;
      } else if (propertyValue.equals("Menu")) {
        location = MENU;
      }  else if (propertyValue.equals("Boot")) {
        location = PUSH;
      }
    } else {
      location = MENU;
      return;
    }

    try {
      InputStream stream = GameScreen.instance.getClass().getResourceAsStream("/GMG/imgt.png");

      if (stream != null) {
        imageFound = true;
        stream.close();
      } else {
        imageFound = false;
      }
    } catch (Exception e) {
      imageFound = false;
    }
  }

  static void loadSettingsText() {
    int rc;
    char c;
    InputStream stream;
    StringBuffer stringBuffer = new StringBuffer();
    Vector lines = new Vector();

    try {
      stream = Buzz.instance.getClass().getResourceAsStream("/GMG/GMG_settings.txt");

      while ((rc = stream.read()) != -1) {
        c = (char) rc;
        if (c == '\r') {
          lines.addElement(stringBuffer.toString());
          stringBuffer.delete(0, stringBuffer.length());
        } else if (c != '\n') {
          stringBuffer.append(c);
        }
      }

      // The text after the last '\r' becomes the final line, possibly empty; parsePrompts skips
      // empty lines.
      lines.addElement(stringBuffer.toString());
      stream.close();

      parsePrompts(lines);

      // With no menu line for the current language, the GMG-Menu-gn property is decoded instead,
      // and without either, mode becomes 0. A missing file or a bad escape also lands in the catch
      // and sets mode to 0.
      if (menuLabel == null) {
        menuLabel = decodeUnicode(Buzz.instance.getAppProperty("GMG-Menu-gn"));   // uses default language code
        labels[MENU_ITEM] = menuLabel;
      }

      if (menuLabel == null) {
        mode = 0;
      }

    } catch (Exception e) {
      mode = 0;
    }

  }
  
  private static void parsePrompts(Vector lines) {
    int lineCount;

    lineCount = lines.size();

    for (int j = 0; j < lineCount; j++) {
      String line = (String) lines.elementAt(j);

      if (line.equals("")) {
        continue;
      }

      // Each substring offset equals its tag length for a two-letter code: "[GMG-Prompt-xx]" is
      // 15, "[GMG-Menu-xx]" is 13, "[GMG-Message-xx]" is 16, "[GMG-Close-xx]" is 14.
      // GameLoop.language must index languageCodes (0 to 6).
      if (line.startsWith("[GMG-Prompt-" + languageCodes[GameLoop.language] + "]")) {   // has user language
        prompt = decodeUnicode(line.substring(15));
        if (prompt != null) {
          labels[PROMPT] = prompt;
        }
      } else if (line.startsWith("[GMG-Prompt-gn]")) {
        if (prompt == null) {                   // use default language code
          prompt = decodeUnicode(line.substring(15));
          if (menuLabel != null) {
            labels[PROMPT] = prompt;
          }
        }
      } else if (line.startsWith("[GMG-Menu-" + languageCodes[GameLoop.language] + "]")) {
        menuLabel = decodeUnicode(line.substring(13));
        if (menuLabel != null) {
          labels[MENU_ITEM] = menuLabel;
        }
      } else if (line.startsWith("[GMG-Message-" + languageCodes[GameLoop.language] + "]")) {
        message = decodeUnicode(line.substring(16));
        if (message != null) {
          labels[MESSAGE] = message;
        }
      } else if (line.startsWith("[GMG-Close-" + languageCodes[GameLoop.language] + "]")) {
        closeLabel = decodeUnicode(line.substring(14));
        if (closeLabel != null) {
          labels[CLOSE_ITEM] = closeLabel;
        }
      }
    }
  }

  private static String decodeUnicode(String s) {
    if (s == null) {
      return null;
    }
                    
    int i = 0;
    int length = s.length();
    StringBuffer buffer = new StringBuffer();
    
    while (i < length) {
      char c = s.charAt(i);
      if (c == '\\' && i + 6 <= length && s.charAt(i + 1) == 'u') {
        buffer.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
        i += 6;
      } else {
        buffer.append(c);
        i++;
      }
    }

    return buffer.toString();
  }
  
  /**
   * In the Open state, the screen request and the platformRequested flag are set before the URL is
   * handed off, and the game keeps running. In the Close state the game exits after the request. A
   * failing platformRequest is ignored either way.
   */
  static void openPlatformUrl(String s) {
    if (appState != 0) {
      GameLoop.requestScreen(79);
      platformRequested = true;
    }
    try {
      Buzz.instance.platformRequest(s);
    } catch (Exception e) {
    }
    if (appState == 0) {
      GameLoop.exitGame();
    }
  }
}
