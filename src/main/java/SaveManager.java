/*
 * Saves player progress, per-level records and the vibration flag into three MIDP record stores,
 * and loads string tables from packed resource files. A save serializes into saveBuffer, then
 * writeStore deletes the named store and recreates it with one record. A load reads that record
 * back through readRecordStore and decodes it in the same field order and widths. Ints are stored
 * big-endian in four bytes through readInt and writeInt.
 */
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveManager
{
	/**
	 * Filled by saveSavedData and read by writeStore, so it must be set before writeStore runs; it
	 * is set to null after each save.
	 */
	private static byte[]		saveBuffer;

	/**
	 * Shared by every store method; each one reassigns it before use, so no call relies on an
	 * earlier open.
	 */
	private static RecordStore	recordStore	= null;

	static boolean loaded = false;

	static String[]				labels;

	static
	{
		String[] languageCodes = { "en", "fr", "it", "de", "es", "pt", "br" };
		labels = new String[5];
	}

	private static int readInt(final byte[] bytes, final int offset)
	{
		// Masking each byte with 0xFF stops sign extension; bytes 0x00 0x00 0x01 0x2C give 300.
		return ((bytes[offset] & 0xFF) << 24) + ((bytes[offset + 1] & 0xFF) << 16) + ((bytes[offset + 2] & 0xFF) << 8) + (bytes[offset + 3] & 0xFF);
	}

	/**
	 * Returns the byte count, 4, so callers can add it straight to their offset.
	 */
	private static int writeInt(final int value, final byte[] bytes, final int offset)
	{
		bytes[offset + 0] = (byte) (value >>> 24);
		bytes[offset + 1] = (byte) (value >> 16);
		bytes[offset + 2] = (byte) (value >> 8);
		bytes[offset + 3] = (byte) value;
		return 4;
	}

	/**
	 * A RecordStoreException still counts as success, so writeStore goes on to create the store;
	 * any other exception returns false and cancels the write.
	 */
	static boolean deleteStore(String name)
	{
		recordStore = null;
		try
		{
			if ((recordStore = RecordStore.openRecordStore(name, true)) == null) { return true; }
			recordStore.closeRecordStore();
			RecordStore.deleteRecordStore(name);
			recordStore = null;
			return true;
		}
		catch (RecordStoreException r)
		{
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	private static byte[] readRecordStore(String name)
	{
		byte[] record = null;
		recordStore = null;
		Buzz.instance.getAppProperty("MIDlet-Version");
		try
		{
			int recordCount;
			// Opening without create makes a missing store throw into the catch, which returns
			// null; an empty store is deleted and also gives null.
			if ((recordCount = (recordStore = RecordStore.openRecordStore(name, false)).getNumRecords()) == 0)
			{
				recordStore.closeRecordStore();
				deleteStore(name);
				return null;
			}
			// Record ids start at 1 and each pass overwrites record, so the last record is
			// returned; writeStore leaves only one.
			for (int i = 0; i < recordCount; i++)
			{
				record = recordStore.getRecord(i + 1);
			}
			recordStore.closeRecordStore();
		}
		catch (Exception e)
		{
			// A read failure deletes the store, so the same damaged data is not read again.
			try { recordStore.closeRecordStore(); } catch (Exception x) { }
			deleteStore(name);
			return null;
		}
		return record;
	}

	private static void writeStore(String name, int length)
	{
		// Deleting first leaves the store holding only the new record.
		if (deleteStore(name))
		{
			recordStore = null;
			try
			{
				recordStore = RecordStore.openRecordStore(name, true);
				// If the data does not fit, nothing is written, and the old save is already
				// deleted.
				if (length > recordStore.getSizeAvailable()) { recordStore.closeRecordStore(); return; }
				recordStore.addRecord(saveBuffer, 0, length);
				recordStore.closeRecordStore();
			}
			catch (Exception e)
			{
				try { recordStore.closeRecordStore(); } catch (Exception x) { }
				deleteStore(name);
			}
		}
	}

	/**
	 * Type 0 reads progress from BZP, 1 reads level records from BZR, and 2 reads the vibration
	 * flag from BZS; other values do nothing.
	 */
	static void loadSaveData(int type)
	{
		int offset = 0;
		char[] buffer = new char[4];
		if (type == 0)
		{
			byte[] bytes;
			if ((bytes = readRecordStore("BZP")) != null)
			{
				int i;
				// The stored version prefix is skipped by its own length, not compared: a version
				// holds only digits and dots, and the flag byte after it is 0 or 1.
				while (bytes[offset] == '.' || (bytes[offset] >= '0' && bytes[offset] <= '9')) { offset++; }
				LevelData.unlocked = bytes[offset++] != 0;
				PlayerSettings.totalScore = readInt(bytes, offset);
				offset += 4;
				PlayerSettings.bestScore = readInt(bytes, offset);
				offset += 4;
				PlayerSettings.playTime = readInt(bytes, offset);
				offset += 4;
				for (i = 0; i < 4; i++)
				{
					buffer[i] = (char) bytes[offset++];
				}
				// Names are padded with spaces to four bytes when saved; trim removes that padding
				// here.
				PlayerSettings.playerName = new String(buffer).trim();
				for (i = 0; i < PlayerSettings.settings.length; i++)
				{
					PlayerSettings.settings[i] = bytes[offset++];
				}
				for (i = 0; i < PlayerSettings.scores.length; i++)
				{
					for (int k = 0; k < PlayerSettings.scores[i].length; k++)
					{
						PlayerSettings.scores[i][k] = readInt(bytes, offset);
						offset += 4;
					}
					PlayerSettings.totals[i] = readInt(bytes, offset);
					offset += 4;
				}
			}
		}
		else if (type == 1)
		{
			byte[] bytes;
			if ((bytes = readRecordStore("BZR")) != null)
			{
				for (int k = 0; k < 6; k++)
				{
					for (int i = 0; i < 3; i++)
					{
						for (int j = 0; j < 4; j++)
						{
							buffer[j] = (char) bytes[offset++];
						}
						// Level names keep their padding, unlike the player name.
						LevelData.levelNames[k][i] = new String(buffer);
						LevelData.levelTimes[k][i] = readInt(bytes, offset);
						offset += 4;
						LevelData.levelScores[k][i] = readInt(bytes, offset);
						offset += 4;
						LevelData.levelStars[k][i] = readInt(bytes, offset);
						offset += 4;
					}
				}
				for (int i = 0; i < LevelData.levelDone.length; i++)
				{
					LevelData.levelDone[i] = bytes[offset++] != 0;
				}
			}
		}
		else if (type == 2)
		{
			byte[] bytes;
			if ((bytes = readRecordStore("BZS")) != null)
			{
				GameCanvas.vibrateEnabled = bytes[0] == 1;
			}
		}
	}

	static void saveSavedData(int type)
	{
		int offset = 0;
		if (type == 0)
		{
			// Holds the version characters, one flag byte, 12 bytes of ints, 4 name bytes, the
			// settings and the scores; the write works only while that total stays within 200
			// bytes.
			saveBuffer = new byte[200];
			try
			{
				int i;
				// Written first; loading skips these characters instead of comparing them.
				char[] buffer = Buzz.instance.getAppProperty("MIDlet-Version").toCharArray();
				for (i = 0; i < buffer.length; i++)
				{
					saveBuffer[offset++] = (byte) buffer[i];
				}
				saveBuffer[offset++] = (byte) (LevelData.unlocked ? 1 : 0);
				offset += writeInt(PlayerSettings.totalScore, saveBuffer, offset);
				offset += writeInt(PlayerSettings.bestScore, saveBuffer, offset);
				offset += writeInt(PlayerSettings.playTime, saveBuffer, offset);
				for (i = 0; i < 4; i++)
				{
					if (i < PlayerSettings.playerName.length())
					{
						saveBuffer[offset++] = (byte) PlayerSettings.playerName.charAt(i);
					}
					else
					{
						saveBuffer[offset++] = (byte) ' ';
					}
				}
				for (i = 0; i < PlayerSettings.settings.length; i++)
				{
					saveBuffer[offset++] = PlayerSettings.settings[i];
				}
				for (i = 0; i < PlayerSettings.scores.length; i++)
				{
					for (int j = 0; j < PlayerSettings.scores[i].length; j++)
					{
						offset += writeInt(PlayerSettings.scores[i][j], saveBuffer, offset);
					}
					offset += writeInt(PlayerSettings.totals[i], saveBuffer, offset);
				}
				writeStore("BZP", offset);
			}
			catch (Exception e)
			{
			}
			saveBuffer = null;
		}
		else if (type == 1)
		{
			// Each of the 6 by 3 records takes 16 bytes, 288 in all, so the levelDone flags fit
			// only while there are at most 12.
			saveBuffer = new byte[300];
			try
			{
				for (int k = 0; k < 6; k++)
				{
					for (int i = 0; i < 3; i++)
					{
						for (int j = 0; j < 4; j++)
						{
							if (j < LevelData.levelNames[k][i].length())
							{
								saveBuffer[offset++] = (byte) LevelData.levelNames[k][i].charAt(j);
							}
							else
							{
								saveBuffer[offset++] = (byte) ' ';
							}
						}
						offset += writeInt(LevelData.levelTimes[k][i], saveBuffer, offset);
						offset += writeInt(LevelData.levelScores[k][i], saveBuffer, offset);
						offset += writeInt(LevelData.levelStars[k][i], saveBuffer, offset);
					}
				}
				for (int i = 0; i < LevelData.levelDone.length; i++)
				{
					saveBuffer[offset++] = (byte) (LevelData.levelDone[i] ? 1 : 0);
				}
				writeStore("BZR", offset);
			}
			catch (Exception e)
			{
				System.out.println("SaveSavedData() - ERROR. Excpt:" + e.getMessage() + "(" + e.toString() + ")");
			}
			saveBuffer = null;
		}
		else if (type == 2)
		{
			saveBuffer = new byte[10];
			try
			{
				saveBuffer[0] = (byte) (GameCanvas.vibrateEnabled ? 1 : 0);
				// Only the first byte of the buffer is stored.
				writeStore("BZS", 1);
			}
			catch (Exception e)
			{
			}
			saveBuffer = null;
		}
	}

	static void loadStrings(int packIndex, String[] saveTo, short[] stringsToLoad)
	{
		int i;
		int charCode, searchIndex;
		System.gc();
		try
		{
			DataInputStream inputStream = new DataInputStream(Buzz.instance.getClass().getResourceAsStream(GameLoop.resourcePaths[packIndex]));
			if (packIndex < 3)
			{
				// The first three packs start with a table of int offsets. Skipping packIndex*4
				// reaches this pack's entry, and reading it consumes 4 more bytes. For packIndex 2
				// that is 8 skipped plus 4 read, so skipping offset-12 lands exactly on the
				// offset.
				inputStream.skip(packIndex << 2);
				inputStream.skip(inputStream.readInt() - (packIndex << 2) - 4);
			}
			else
			{
				inputStream.skip(4L);
			}

			// The count of strings comes first, then the longest length, which sizes the shared
			// char buffer.
			int[] lengths = new int[inputStream.readShort()];
			char[] buffer = new char[inputStream.readShort()];
			for (i = 0; i < lengths.length; i++)
			{
				// A length is one byte, or two bytes when the high bit is set. For 0x85 0x02, the
				// low 7 bits give 5 and the second byte shifted left by 7 gives 256, so the length
				// is 261.
				lengths[i] = inputStream.readByte();
				if ((lengths[i] & 0x80) != 0)
				{
					lengths[i] = (lengths[i] & 0x7F) | (inputStream.readByte() << 7);
				}
			}
			for (i = 0; i < lengths.length; i++)
			{
				for (int k = 0; k < lengths[i]; k++)
				{
					charCode = inputStream.readByte();
					// Maps each signed byte to a char code from 0 to 255; -23 becomes 233.
					if (charCode < 0)
					{
						charCode = 256 + charCode;
					}
					buffer[k] = (char) charCode;
				}
				// Null loads every string. Otherwise strings missing from stringsToLoad are set to
				// null, but their bytes are still read so the stream stays aligned.
				if (stringsToLoad == null)
				{
					saveTo[i] = new String(buffer, 0, lengths[i]);
				}
				else
				{
					for (searchIndex = 0; searchIndex < stringsToLoad.length; searchIndex++)
					{
						if (stringsToLoad[searchIndex] == i) { break; }
					}
					if (searchIndex < stringsToLoad.length)
					{
						saveTo[i] = new String(buffer, 0, lengths[i]);
					}
					else
					{
						saveTo[i] = null;
					}
				}
			}
			inputStream.close();
		}
		catch (Exception e)
		{
		}
		System.gc();
	}

	/**
	 * Exits the game after the platform request, whether or not the request succeeded.
	 */
	static void openLink(String url)
	{
		try
		{
			Buzz.instance.platformRequest(url);
		}
		catch (Exception e)
		{
		}
		GameLoop.exit();
	}
}
