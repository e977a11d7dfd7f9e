package renvelia.activation;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

import renvelia.QMainApp;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import lorrodor.common.i18n.Localizer;
import lorrodor.common.prefs.PreferenceStore;
import lorrodor.common.util.PlatformInfo;
import lorrodor.common.util.StringUtils;

public class LicenseManager {
	private static final Logger logger = LogManager.getLogger(decode(""));
	private static final String BLANK = "";
	private LicenseBase license;
	private String machineId;
	private String code;
	public static final int STATUS_OK = 0;
	public static final int STATUS_NOT_FOUND = 1;
	public static final int STATUS_EMPTY_RESPONSE = 2;
	public static final int STATUS_INVALID = 3;
	public static final int STATUS_UNKNOWN = 4;
	public static final int STATUS_EXPIRED = 5;
	public static final int STATUS_MISMATCH = 6;
	public static final int STATUS_ERROR = 7;
	public static String dataFilePath = PlatformInfo.getCacheDirectory() + File.separator
			+ "license.dat";
	public static final String emptyValue = "";
	private static LicenseManager instance;
	private boolean matched;
	private boolean enabled;

	public static LicenseManager getInstance() {
		if (LicenseManager.instance == null)
			LicenseManager.instance = new LicenseManager();
		return LicenseManager.instance;
	}

	private LicenseManager() {
		this.matched = false;
		this.enabled = false;
		this.loadLicense();
		if (!StringUtils.isEmpty(this.getHolder())) {
			return;
		}

		String string = PreferenceStore.getInstance().getString(decode(""), "");
		if (!StringUtils.isEmpty(string)) {
			PreferenceStore.getInstance().setString(decode(""), "");
			this.applyKey(string);
		}
	}

	public void refreshLicense() {
		if (this.getLicense() != null && this.getLicense().isValid()
				&& !this.isKeyMatching()) {
			int enc = this.activateOnline();
			if (enc == 7) {
				enc = 0;
				this.matched = true;
			}
			if (enc != 0) {
				this.applyKey("");
				this.showStatusDialog(enc);
			}
		}
	}

	protected void applyKey(final String licenseKey) {
		this.applyKeyWithSave(licenseKey, true);
	}

	protected void applyKeyWithSave(final String licenseKey, final boolean save) {
		if (StringUtils.isEmpty(licenseKey)) {
			this.license = null;
			Config.apply(null, null, true);
			if (Config.flag != 0) {
				this.license = this.createLicense(licenseKey);
			}
		} else {
			this.license = this.createLicense(licenseKey);
		}
		if (this.license != null && !this.license.isValid()) {
			this.license = null;
			String string = "";
		}
		if (save) {
			this.saveLicense();
		}
		Config.refresh();
	}

	public LicenseBase createLicense(final String licenseKey) {
		if (licenseKey.length() > 24) {
			return new LongLicense(licenseKey);
		}
		return new LicenseKey2(licenseKey);
	}

	public LicenseBase getLicense() {
		return this.license;
	}

	public String getDisplayName() {
		return this.getHolder();
	}

	public String getHolder() {
		if (this.license == null) {
			return "";
		}
		return this.license.getKey();
	}

	public String getOrganization() {
		if (this.license == null) {
			return "";
		}
		return this.license.getOrganization();
	}

	public boolean isExpired() {
		if (this.license == null) {
			return true;
		}
		return this.license.isExpired();
	}

	public Date getExpiryDate() {
		if (this.license == null) {
			return null;
		}
		return this.license.getExpiryDate();
	}

	public String getMachineId() {
		if (this.machineId == null || this.machineId.equals("")) {
			try {
				this.machineId = this.computeMachineId();
			} catch (Exception e) {
				this.machineId = decode("");
			}
		}
		return this.machineId;
	}

	private String readHostId() {
		final int flag = Config.flag;
		String id = null;
		try {
			Process hostProcess;
			if (PlatformInfo.isPpcArch()
					|| PlatformInfo.isIa64Arch()) {
				hostProcess = Runtime.getRuntime().exec("/sbin/ifconfig");
				if (flag != 0) {
					hostProcess = Runtime.getRuntime().exec(decode(""));
				}
			} else {
				hostProcess = Runtime.getRuntime().exec("/sbin/ifconfig eth0");
			}
			final InputStream in = hostProcess.getInputStream();
			final BufferedReader bufferOut = new BufferedReader(
					new InputStreamReader(in));
			while (true) {
				final String inputLine = bufferOut.readLine();
				if (inputLine != null) {
					final StringTokenizer tokens = new StringTokenizer(
							inputLine);
					final int count = tokens.countTokens();
					if (flag != 0) {
						break;
					}
					if (count > 1) {
						String token = tokens.nextToken();
						if (token.equals("eth0")) {
							// the wanted value is the fourth token after the marker
							boolean skipped = true;
							for (int i = 0; i < 4; ++i) {
								token = tokens.nextToken();
								if (flag != 0) {
									skipped = false;
									break;
								}
							}
							if (skipped) {
								id = token;
							}
						}
					}
					if (flag == 0) {
						continue;
					}
				}
				try {
					hostProcess.waitFor();
				} catch (InterruptedException ex) {
					System.err.println(decode(""));
				}
				break;
			}
			bufferOut.close();
			return id;
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
		return id;
	}

	private String readHostIdAlt() {
		String id = null;
		try {
			final Process hostProcess = Runtime.getRuntime().exec(decode(""));
			final InputStream in = hostProcess.getInputStream();
			final BufferedReader bufferOut = new BufferedReader(
					new InputStreamReader(in));
			String idString = bufferOut.readLine();
			if (idString.substring(0, 2).equals(decode(""))) {
				idString = idString.substring(2);
			}
			final Long idNum = Long.valueOf(idString, 16);
			System.err.println(decode("") + idNum);
			idString = Long.toString(idNum.longValue(), 32);
			System.err.println(decode("") + idString);
			LicenseManager.logger
					.debug(decode("") + id);
			if (idString.length() < 4) {
				idString = idString + decode("");
			}
			id = idString.substring(0, 4);
			try {
				hostProcess.waitFor();
			} catch (InterruptedException ex) {
				System.err.println(decode(""));
			}
			bufferOut.close();
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
		System.err.println(decode("") + id);
		return id;
	}

	protected String computeMachineId() {
		final int flag = Config.flag;
		String hostId;
		if (PlatformInfo.isLinux()) {
			hostId = this.readHostId();
		} else if (PlatformInfo.isSolaris()
				|| PlatformInfo.isSparcArch()) {
			hostId = this.readHostIdAlt();
		} else {
			hostId = decode("");
		}
		LicenseManager.logger
				.debug(decode("") + hostId);
		if (hostId == null || hostId.length() < 4) {
			return decode("");
		}
		hostId = hostId.substring(0, 4);
		String id = "";
		// maps each of the first four characters onto letters around 'k'
		for (int i = 0; i < 4; ++i) {
			if (flag != 0) {
				return decode("");
			}
			char ch = hostId.charAt(i);
			if (ch >= '0' && ch <= '9') {
				if (ch >= '5') {
					ch = (char) (107 - (ch - '0'));
				} else {
					ch = (char) (107 + (ch - '0'));
				}
			} else if (ch >= 'A' && ch <= 'Z') {
				if (ch >= 'M') {
					ch = (char) (107 - (ch - 'A') % 13);
				} else {
					ch = (char) (107 + (ch - 'A') % 13);
				}
			} else if (ch >= 'a' && ch <= 'z') {
				if (ch >= 'm') {
					ch = (char) (107 - (ch - 'a') % 13);
				} else {
					ch = (char) (107 + (ch - 'a') % 13);
				}
			}
			id += ch;
		}
		return id.toLowerCase();
	}

	protected String mixKeys(final String key1, final String key2) {
		if (key1.equals("")) {
			return "";
		}
		final String checksum1 = LicenseKey2
				.computeChecksum(key1, key1.charAt(2) % '\u0005');
		final String checksum2 = LicenseKey2
				.computeChecksum(key2, key1.charAt(1) % '\u0003');
		final char[] chars = { checksum2.charAt(0), checksum1.charAt(1),
				checksum2.charAt(1), checksum1.charAt(0) };
		return new String(chars);
	}

	public String getCode() {
		return this.code;
	}

	public void setCode(final String code) {
		this.code = code;
	}

	public String buildFullKey() {
		if (this.license == null || !(this.license instanceof LicenseKey2)) {
			return this.getHolder();
		}
		return this.getHolder() + this.getMachineId() + this.getCode();
	}

	public int loadStatus(final String key, final boolean isSave) {
		return this.loadStatus(key, isSave);
	}

	public int registerKey(final String key, final String user,
			final boolean offline) {
		final LicenseBase newLicense = this.createLicense(key);
		if (newLicense == null || !newLicense.isValid()) {
			return 1;
		}
		if (!newLicense.isActivatable()) {
			return 5;
		}
		if (!offline) {
			String response = "";
			try {
				final LicenseRequest req = new LicenseRequest(key, user);
				response = req.send();
				LicenseManager.logger
						.debug(decode("") + response);
				if (response.length() == 4) {
					this.setCode(response);
				}
				if (response.length() != 4 || Config.flag != 0) {
					return new Integer(response);
				}
			} catch (Exception ex) {
				LicenseManager.logger.error(
						decode(""), ex);
				this.applyKey(key);
				return 7;
			}
		}
		if (this.verifyKey(key)) {
			this.applyKey(key);
			return 0;
		}
		return 6;
	}

	protected int activateOnline() {
		final String user = this.getHolder();
		LicenseManager.logger
				.debug(decode(""));
		if (this.getLicense() == null || !this.getLicense().isValid()) {
			return 1;
		}
		if (!this.getLicense().isActivatable()) {
			return 5;
		}
		String result = "";
		try {
			final LicenseRequest req = new LicenseRequest(user, "");
			result = req.send();
			LicenseManager.logger
					.debug(decode("") + result);
			if (result == null || result.equals("")) {
				return 2;
			}
			if (result.length() == 4) {
				this.setCode(result);
			}
			if (result.length() != 4 || Config.flag != 0) {
				return new Integer(result);
			}
		} catch (Exception ex) {
			LicenseManager.logger.debug(ex);
			return 7;
		}
		if (this.isKeyMatching()) {
			this.saveLicense();
			return 0;
		}
		return 6;
	}

	protected boolean isKeyMatching() {
		return this.verifyKey(null);
	}

	protected boolean verifyKey(String key) {
		this.matched = false;
		if (key == null) {
			key = this.getHolder();
		}
		if (key == null || key.equals("")) {
			return false;
		}
		final String code = this.getCode();
		if (code == null || code.equalsIgnoreCase("")) {
			return false;
		}
		if (code.equals(this.mixKeys(key, this.getMachineId()))) {
			this.matched = true;
			return true;
		}
		return false;
	}

	public boolean getMatched() {
		return this.matched;
	}

	public boolean getEnabled() {
		return this.enabled;
	}

	public void setEnabled(final boolean flag) {
		this.enabled = flag;
	}

	public boolean isAvailable() {
		return true;
	}

	protected void saveLicense() {
		final int flag = Config.flag;
		try {
			final File dataFile = new File(LicenseManager.dataFilePath);
			// layout: scrambled key, encrypted key reversed, encrypted code
			final byte[] bytes = new byte[256];
			int offset = 0;
			String holder = this.getHolder();
			scrambled: {
				for (int i = 0; i < holder.length(); ++i) {
					bytes[offset + i] = (byte) holder.charAt((holder.charAt(i) % holder
							.length()));
					if (flag != 0) {
						break scrambled;
					}
				}
				offset += holder.length();
				holder = StringCipher.encrypt(holder, decode(""));
			}
			reversed: {
				for (int j = 0; j < holder.length(); ++j) {
					bytes[offset + j] = (byte) holder.charAt(holder.length() - j
							- 1);
					if (flag != 0) {
						break reversed;
					}
				}
				offset += holder.length();
			}
			final String code = StringCipher.encrypt(this.getCode(), decode(""));
			if (code != null && !code.equals("")) {
				for (int k = 0; k < code.length(); ++k) {
					bytes[offset + k] = (byte) code.charAt(k);
					if (flag != 0) {
						return;
					}
				}
			}
			final FileOutputStream fileOut = new FileOutputStream(dataFile);
			final DataOutputStream out = new DataOutputStream(fileOut);
			out.writeInt(holder.length());
			out.write(bytes, 0, bytes.length);
			fileOut.close();
		} catch (Exception ex) {
			ex.printStackTrace(System.out);
			JOptionPane.showMessageDialog(QMainApp.getMainWindow(),
					Localizer.getInstance().getString(decode("")),
					Localizer.getInstance().getString(decode("")), 0);
		}
	}

	protected void loadLicense() {
		final int flag = Config.flag;
		final File dataFile = new File(LicenseManager.dataFilePath);
		if (!dataFile.exists()) {
			return;
		}
		try {
			final FileInputStream fileIn = new FileInputStream(dataFile);
			final DataInputStream in = new DataInputStream(fileIn);
			int len = in.readInt();
			if (len < 18 || len > 30) {
				len = 30;
			}
			final byte[] bytes = new byte[len * 2 + 4];
			in.read(bytes, 0, bytes.length);
			in.close();
			// the encrypted key follows the first block in reverse order
			int offset = len - 1;
			String holder = "";
			for (int i = 0; i < len; ++i) {
				holder += (char) bytes[offset + len - i];
				if (flag != 0) {
					return;
				}
			}
			holder = StringCipher.decrypt(holder, decode(""));
			offset += len + 1;
			String code = "";
			for (int j = 0; j < 4; ++j) {
				code += (char) bytes[offset + j];
			}
			this.setCode(StringCipher.decrypt(code, decode("")));
			this.applyKeyWithSave(holder, false);
		} catch (Exception ex) {
			ex.printStackTrace(System.out);
			this.applyKey("");
		}
	}

	protected void showStatusDialog(final int status) {
		final int flag = Config.flag;
		String header = "";
		String message = "";
		select: {
			if (status == 0) {
				header = Localizer.getInstance().getString(decode(""));
				message = Localizer.getInstance().getString(decode(""));
				if (flag == 0) {
					break select;
				}
			}
			if (status == 1) {
				header = Localizer.getInstance().getString(decode(""));
				message = Localizer.getInstance().getString(decode(""));
				if (flag == 0) {
					break select;
				}
			}
			if (status == 2) {
				header = Localizer.getInstance().getString(decode(""));
				message = Localizer.getInstance().getString(decode(""));
				if (flag == 0) {
					break select;
				}
			}
			if (status == 3) {
				header = Localizer.getInstance().getString(decode(""));
				message = Localizer.getInstance().getString(decode(""));
				if (flag == 0) {
					break select;
				}
			}
			if (status == 5) {
				header = Localizer.getInstance().getString(decode(""));
				message = Localizer.getInstance().getString(decode(""));
				if (flag == 0) {
					break select;
				}
			}
			if (status == 6) {
				header = Localizer.getInstance().getString(decode(""));
				message = Localizer.getInstance().getString(decode(""));
				if (flag == 0) {
					break select;
				}
			}
			if (status == 7) {
				header = Localizer.getInstance().getString(decode(""));
				message = Localizer.getInstance().getString(decode(""));
				if (flag == 0) {
					break select;
				}
			}
			if (status == 4) {
				header = Localizer.getInstance().getString(decode(""));
				message = Localizer.getInstance().getString(decode(""));
			}
		}
		JOptionPane.showMessageDialog(QMainApp.getMainWindow(), message,
				header, 1);
	}

	public String generateKey(final int grade, final int institution,
			final int discipline, final int seed, final int userCount,
			final boolean isResearch, final boolean isPermanent) {
		final LicenseKey2 key = new LicenseKey2();
		key.generateKey(grade, institution, discipline, seed, userCount,
				isResearch, isPermanent, false);
		return key.getKey();
	}

	public String generateKeyExtended(final int grade, final int institution,
			final int discipline, final int seed, final int userCount,
			final boolean isResearch, final boolean isPermanent,
			final boolean isLocked) {
		final LicenseKey2 key = new LicenseKey2();
		key.generateKey(grade, institution, discipline, seed, userCount,
				isResearch, isPermanent, isLocked);
		return key.getKey();
	}

	// reverses the XOR masking of embedded strings
	private static String decode(final String arg) {
		final char[] charArray = arg.toCharArray();
		final int length = charArray.length;
		for (int i = 0; i < length; ++i) {
			final char ch = charArray[i];
			int mask;
			switch (i % 5) {
			case 0:
				mask = 1;
				break;
			case 1:
				mask = 38;
				break;
			case 2:
				mask = 1;
				break;
			case 3:
				mask = 70;
				break;
			default:
				mask = 77;
				break;
			}
			charArray[i] = (char) (ch ^ mask);
		}
		return new String(charArray);
	}
}
