/*
 * Gives each app installation a persistent random UUID string, written once to a file named
 * INSTALLATION in the app's files directory and cached in a static field after the first read.
 */
package it.nbf.applibrary;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class InstallationId {

	private static String installationId;
	
	// sincronizza il processo
	public synchronized static String getInstallationId(Context context) {
		// The file is written only when absent, so later launches reread the same ID; any I/O
		// failure surfaces as a RuntimeException.
		if(installationId == null) {
			File installationFile = new File(context.getFilesDir(), "INSTALLATION");
			try {
				if(!installationFile.exists()){
					writeNewIdFile(installationFile);
				}
				installationId = readIdFile(installationFile);
			} catch (Exception e) {
				throw new RuntimeException(e);
			} 
		}
		return installationId;
	}
	
	private static String readIdFile(File file) throws IOException {
		int len;
		RandomAccessFile f = new RandomAccessFile(file, "r");
		byte[] bytes = new byte[(int)f.length()];
		len =(int)f.length();
		f.readFully(bytes);
		f.close();
		return new String(bytes,0,len);
	}

	private static void writeNewIdFile(File file) throws IOException {
		FileOutputStream outp = new FileOutputStream(file);
		String id = UUID.randomUUID().toString();
		outp.write(id.getBytes());
		outp.close();
	}
	
}
