/*
 * Keeps an installation identifier in a file under the no-backup files directory, optionally
 * encrypted with a key from an Android key store. loadInstallId opens the file store once, then
 * reads and decrypts any existing record with the current key. On API 23 and later it writes that
 * record again with cipher code 2. decryptInstallId and saveInstallId both use the store field,
 * which loadInstallId must set first. getSecretKey returns null below API 23, and saves then fall
 * back to a plain record. Read and write errors are swallowed, so failures show up as a null
 * result or an unchanged file.
 */
package app.analytics;

import android.os.Build;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

import config.DefaultConfig;
import util.StateCodes;

public final class InstallIdStore {
	public KeyStoreWrapper keyStoreWrapper = null;
	public byte[] installIdBytes = null;
	public FileStorage store = null;
	public final ObjectHolder<byte[]> cache = new ObjectHolder<>(new BytesSerializer());

	/**
	 * Builds the record path: a fixed file name in a hidden subfolder of the no-backup files
	 * directory. AppContext.context must already be set.
	 */
	public static File installationFile() {
		File filesDir = AppContext.context.getNoBackupFilesDir();
		String filesDirPath = filesDir.getPath() + File.separator + ".flurryNoBackup";
		String fullPath = new File(filesDirPath).getPath() + File.separator + "installationNum";
		return new File(fullPath);
	}

	/**
	 * Returns the payload as is for unencrypted records. Encrypted records are decrypted with the
	 * given key and then run through the byte serializer. The result is null if there is no
	 * record, the IV or data is missing, the key is null, the cipher fails, or anything throws.
	 */
	public final byte[] decryptInstallId(Key key) {
		byte[] decrypted = null;
		try {
			InstallRecord recordInFile = (InstallRecord) store.read();
			if (recordInFile != null) {
				if (recordInFile.encrypted) {
					int cipherCode = 1;

					byte[] iv = recordInFile.iv;
					byte[] encryptedBytes = recordInFile.data;
					int cipherVal = recordInFile.version;
					// Picks the first code from the set for 3 whose value equals the stored
					// version; if none matches, code 1 is kept.
					for (int code : StateCodes.codesFor(3)) {
						if (StateCodes.toValue(code) == cipherVal) {
							cipherCode = code;
							break;
						}
					}
					if (iv != null && encryptedBytes != null) {
						IvParameterSpec params = new IvParameterSpec(iv);
						Object restored = null;
						if (key != null) {
							byte[] plain = null;
							try {
								Cipher cipher = Cipher.getInstance(androidx.activity.result.a_2.a(cipherCode));
								cipher.init(Cipher.DECRYPT_MODE, key, params);
								plain = cipher.doFinal(encryptedBytes);
							} catch (InvalidKeyException | InvalidAlgorithmParameterException | BadPaddingException
									| IllegalBlockSizeException | NoSuchAlgorithmException | NoSuchPaddingException e) {
								e.getMessage();
							}
							if (plain != null) {
								restored = cache.serializer.read(new ByteArrayInputStream(plain));
							}
						}
						decrypted = (byte[]) restored;
					}
				} else {
					return recordInFile.data;
				}
			}
		} catch (Throwable e) {
		}
		return decrypted;
	}

	/**
	 * Encrypts only when the id and key are present and cipherCode is nonzero; otherwise the id is
	 * stored in clear. The version field holds cipherCode - 1 in both cases, e.g. code 2 is stored
	 * as 1.
	 */
	public final void saveInstallId(byte[] installId, int cipherCode) {
		try {
			File file = installationFile();
			FileUtils.ensureParentDir(file);

			// A fresh random 16-byte IV is made for every save, so the same id gives different
			// ciphertext each time.
			byte[] ivBytes = new byte[16];
			SecureRandom random = new SecureRandom();
			random.nextBytes(ivBytes);
			IvParameterSpec params = new IvParameterSpec(ivBytes);

			Key key = getSecretKey();
			byte[] encryptedId = null;
			if (installId != null && key != null && cipherCode != 0) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				cache.serializer.write(out, installId);
				byte[] plain = out.toByteArray();
				try {
					Cipher cipher = Cipher.getInstance(androidx.activity.result.a_2.a(cipherCode));
					cipher.init(Cipher.ENCRYPT_MODE, key, params);
					encryptedId = cipher.doFinal(plain);
				} catch (InvalidKeyException | InvalidAlgorithmParameterException | BadPaddingException
						| IllegalBlockSizeException | NoSuchAlgorithmException | NoSuchPaddingException e) {
					e.getMessage();
					encryptedId = null;
				}
			}
			InstallRecord record;
			if (encryptedId != null) {
				record = new InstallRecord(encryptedId, ivBytes,
										   true, cipherCode - 1);
			} else {
				record = new InstallRecord(installId, new byte[0],
										   false, cipherCode - 1);
			}
			// store must have been created by loadInstallId; a null store throws here, and the
			// catch below drops the write.
			store.write(record);
		} catch (Throwable e) {
			e.getMessage();
			Log.getStackTraceString(e);
		}
	}

	/**
	 * Below API 23 this only makes sure the DefaultConfig singleton exists and returns null.
	 * Otherwise it creates the key store wrapper lazily and looks up a fixed alias. Any key store
	 * error gives null.
	 */
	public final Key getSecretKey() {
		KeyStoreWrapper wrapper;
		Key secretKey = null;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			if (DefaultConfig.instance == null) {
				DefaultConfig.instance = new DefaultConfig();
			}
			return null;
		} else {
			if (keyStoreWrapper == null) {
				keyStoreWrapper = new KeyStoreWrapper();
			}
			wrapper = keyStoreWrapper;
		}
		KeyStore store = wrapper.keyStore;
		if (store != null) {
			try {
				secretKey = store.getKey("fl.install.id.sec.key", null);
			} catch (KeyStoreException | UnrecoverableKeyException | NoSuchAlgorithmException e) {
				secretKey = null;
			}
		}
		return secretKey;
	}

	public final void loadInstallId() {
		// Runs its body once per instance, because store stays set after the first call.
		if (store == null) {
			File file = installationFile();
			SerializerFactory<InstallRecord> factory = new InstallRecordFactory();
			store = new FileStorage(file, "installationNum", 1, factory);
			Key key = getSecretKey();
			byte[] installId = decryptInstallId(key);
			// The id read back is saved again with cipher code 2 under the current key; below API
			// 23 the file is left as it was read.
			if (installId != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				File fileToWrite = installationFile();
				FileUtils.ensureParentDir(fileToWrite);
				saveInstallId(installId, 2);
			}
		}
	}
}
