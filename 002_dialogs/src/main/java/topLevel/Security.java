/*
 * Holds licensing state in static fields: the stored password, install time and fresh-install
 * flag. They are written to and read from the license file as three primitives in a fixed order,
 * so setLicenseFile must come before the no-argument save or getSecurityFile. The trial window is
 * measured from installTime against startTime, which is captured once when the class loads. A
 * password is valid when it equals rand10 of getSN. getSN reads a Windows machine identifier
 * through wmic, or through PowerShell if wmic cannot start. It packs that identifier into a long,
 * caches it and mixes it with rand10.
 */
package topLevel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;

public class Security {
	private static Security security;
	private static long installTime = 0;
	/**
	 * startTime is fixed at class initialisation, so trial checks compare against the start of the
	 * process, not the current time.
	 */
	private static long startTime=System.currentTimeMillis();
	private static long password = 0;
	private static boolean freshInstall=true;
	private static String licenseFile;
	private Security(){
		
	}
	public static Security getSecurity(){
		if (security == null){
			security = new Security();
		}
		return security;
	}
	public static void setLicenseFile(String file){
		licenseFile = file;
	}
	public static String getLicenseFile(){
		return licenseFile;
	}
	public static boolean isFreshInstall(){
		return freshInstall;
	}
	public static void setInstalled(){
		freshInstall=false;
	}
	public static long getPassword(){
		return password;
	}
	public static long getInstallTime(){
		return installTime;
	}
	public static void setInstallTime(long val){
		installTime = val;
	}
	public static long getStartTime(){
		return startTime;
	}
	public static void addDaysToInstallDate(int days){
		// 86400000 is the number of milliseconds in a day. The long literal makes the product
		// long, so large day counts do not overflow int, and negative days move the install time
		// back.
		long increment = days * 86400000l;
		installTime += increment; 
	}
	public static long getDeActivateTime(){
		// 2592000000 ms is 30 days after installTime.
		return installTime + 2592000000l;
	}
	public static long calculatePassword(long sn){
		 return rand10(sn);				
	}
	public static boolean isTrialPeriod(){
		// 2678400000 ms is 31 days. The trial holds while startTime lies between installTime
		// inclusive and 31 days later exclusive.
		long deactivateTime = installTime + 2678400000l;
		if (startTime < installTime) return false; //This is likely operator error by changing the system clock
		if (startTime < deactivateTime) return true; 
		return false;
	}
	
	public static int daysRemaining(){
		long deactivateTime = installTime + 2678400000l;			
		// Integer division truncates, so 10.5 days left gives 10. The result is zero or negative
		// once the 31 days have passed.
		return (int) ((deactivateTime - startTime) / 86400000l);
	}
	public static boolean isPasswordOK(){
		// getSN already applies rand10 to the serial, so the stored password must equal rand10
		// applied twice. calculatePassword(getSN()) produces that value.
		if (password == rand10(getSN()))return true;
		return false;
	}
	public static void setPassword(long pw){
		password = pw;
	}
	public static void saveSecurityFile(){
		File securityFile = new File(licenseFile);
		saveSecurity(securityFile);
	}
	public static void saveSecurityFile(String fileName){
		File file = new File(fileName);
		saveSecurity(file);
	}
	/**
	 * The write order must match the read order in getSecurityFile: password, then installTime,
	 * then freshInstall.
	 */
	public static void saveSecurity(File file){
		ObjectOutputStream os;
		try {
			os = new ObjectOutputStream(new FileOutputStream(file));
			os.writeLong(password);
			os.writeLong(installTime);
			os.writeBoolean(freshInstall);
			os.close();
		} catch (IOException e) {
			MessageBox mb = new MessageBox(RAScalTop.topShell,SWT.ICON_WARNING|SWT.OK|SWT.APPLICATION_MODAL);
			mb.setMessage("Could not write license file.");
			mb.setText("RAScal Error");
			mb.open();
		}
	}
	/**
	 * On any exception a warning box is shown, and fields read before the failure keep their new
	 * values.
	 */
	public static void getSecurityFile(){
		File securityFile = new File(licenseFile);
		ObjectInputStream is;
		try {
			is = new ObjectInputStream(new FileInputStream(securityFile));
			password = is.readLong();
			installTime = is.readLong();
			freshInstall = is.readBoolean();
			is.close();
		} catch (Exception e) {
			MessageBox mb = new MessageBox(RAScalTop.topShell,SWT.ICON_WARNING|SWT.OK|SWT.APPLICATION_MODAL);
			mb.setMessage("Could not read license file.");
			mb.setText("RAScal Error");
			mb.open();
		}
	}
	
	private static String serialNumber = null;
	/**
	 * The value 1 marks "not yet computed", and the first successful getSerialNumber call caches
	 * the result here.
	 */
	private static long sn = 1L;
	public static final long getSerialNumber() {
	    if (sn != 1L) {
	      return sn;
	    }
	    Process p = null;
	    try {
	      List<String> arguments = new ArrayList<>();
	      arguments.add("wmic");
	      arguments.add("bios");
	      arguments.add("get");
	      arguments.add("serialnumber");
	      ProcessBuilder processBuilder = new ProcessBuilder(arguments);
	      p = processBuilder.start();
	      Scanner sc = new Scanner(p.getInputStream());
	      while (sc.hasNext()) {
	        String next = sc.next();
	        // wmic prints a header word followed by the value, so the token after the header is
	        // taken as the serial.
	        if ("SerialNumber".equals(next)) {
	          serialNumber = sc.next().trim();
	          break;
	        }
	      }
	      sc.close();
	    } catch (IOException e) {
	      System.out.println("WMIC fails");
	      
	      // If wmic cannot be started, the PowerShell query supplies serialNumber from the product
	      // UUID.
	      getSerialNumberPS();
	    } 
	    char[] charArray = serialNumber.toCharArray();
	    // Each character adds one base-100 digit. getNumericValue gives 0–9 for digits and 10–35
	    // for letters. For "A1" the value goes 1, then 110, then 11001. Long serials wrap silently
	    // as the long overflows.
	    for (int i = 0; i < charArray.length; i++) {
	      int n = Character.getNumericValue(charArray[i]);
	      sn *= 100L;
	      sn += n;
	    } 
	    if (sn == 1L)
	      throw new RuntimeException("Cannot find computer SN"); 
	    System.out.println("Serial number: " + serialNumber);
	    return sn;
	  }
	  private static void getSerialNumberPS() {
	    Process p = null;
	    List<String> commandList = new ArrayList<>();
	    commandList.add("powershell.exe");
	    commandList.add("-Command");
	    commandList.add("Get-CimInstance");
	    commandList.add("-Class Win32_ComputerSystemProduct");
	    // The pieces are separate arguments, and PowerShell's -Command joins them into one
	    // pipeline that prints only the UUID value.
	    commandList.add(" | Select-Object UUID");
	    commandList.add(" | Format-Table -HideTableHeaders");
	    ProcessBuilder processBuilder = new ProcessBuilder(commandList);
	    try {
	      p = processBuilder.start();
	    } catch (IOException e1) {
	      e1.printStackTrace();
	    } 
	    Scanner sc = new Scanner(p.getInputStream());
	    // Every output token is appended with its whitespace trimmed.
	    do {
	      String current = serialNumber;
	      serialNumber = String.valueOf(current) + sc.next().trim();
	    } while (sc.hasNext());
	    System.out.println("Powershell serial number: " + serialNumber);
	    sc.close();
	  }
	  public static long getSN() {
	    long snn = getSerialNumber();
	    return rand10(snn);
	  }
	  // applies the mixing step 1001 times
	  public static long rand10(long in) {
	    long l = rand(in);
	    long out = l;
	    int b = 0;
	    while (b < 1000) {
	      out = rand(out);
	      b++;
	    }
	    return out;
	  }
	  // one mixing step combining the value with its rotated neighbours
	  private static long rand(long in) {
	    long jSR = in;
	    long jSL = in;
	    jSR = rotRight(jSR);
	    jSL = rotLeft(jSL);
	    long jSRi = ~jSR;
	    long jNORjSL = ~(in | jSL);
	    long jNORjSLi = in | jSL;
	    long rand0 = jNORjSL & jSR;
	    long rand1 = jNORjSLi & jSRi;
	    long rand = rand0 | rand1;
	    return rand;
	  }
	  private static long rotRight(long in) {
	    boolean carry = ((in & 0x1L) == 1L);
	    long out = in >> 1L;
	    if (carry)
	      out |= Long.MIN_VALUE; 
	    return out;
	  }
	  private static long rotLeft(long in) {
	    // The top bit is carried into bit 0 after the shift, giving a true left rotation.
	    boolean carry = ((in & Long.MIN_VALUE) == Long.MIN_VALUE);
	    long out = in << 1L;
	    if (carry)
	      out |= 0x1L; 
	    return out;
	  }
	  /**
	   * Parses hex text into a long and also accepts 16-digit values with the top bit set, which
	   * Long.parseLong rejects as out of range. An empty string gives 0. A non-hex first character
	   * throws NumberFormatException.
	   */
	  public static long hex2Long(String in) {
		  	long out;
		  	if (in.equals("")) return 0;
		    char[] ch = in.toLowerCase().toCharArray();
		    int ch0 = Integer.parseInt(in.substring(0,1),16);
		    // Shorter strings, and 16-digit strings starting with 0–7, fit a positive long and are
		    // parsed directly.
		    if (ch.length != 16 || ch0 <= 7) {
		    	out = Long.parseLong(in, 16); 
		    } else {
						// Each digit d becomes 15−d, so the string now encodes the bitwise
						// complement of the intended value.
						for (int i = 0; i < 16; i++){
						      switch (ch[i]) { 
						      case '0':
						        ch[i] = 'f';
						        break;
						      case '1':
						        ch[i] = 'e';
						        break;
						      case '2':
						        ch[i] = 'd';
						        break;
						      case '3':
						        ch[i] = 'c';
						        break;
						      case '4':
						        ch[i] = 'b';
						        break;
						      case '5':
						        ch[i] = 'a';
						        break;
						      case '6':
						        ch[i] = '9';
						        break;
						      case '7':
						        ch[i] = '8';
						        break;
						      case '8':
						        ch[i] = '7';
						        break;
						      case '9':
						        ch[i] = '6';
						        break;
						      case 'a':
						        ch[i] = '5';
						        break;
						      case 'b':
						        ch[i] = '4';
						        break;
						      case 'c':
						        ch[i] = '3';
						        break;
						      case 'd':
						        ch[i] = '2';
						        break;
						      case 'e':
						        ch[i] = '1';
						        break;
						      case 'f':
						        ch[i] = '0';
						        break; }
						    }
						String s = String.valueOf(ch);
						out = Long.parseLong(s, 16);
						// The complement of v equals −(v+1), so this rebuilds the two's-complement
						// value. For "ffffffffffffffff" the complement is 0, giving −1.
						out = (out + 1) * -1l;
		    	}
			    return out;
		  }
}
