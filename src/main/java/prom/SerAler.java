/*
 * Shows a notification promoting another app, based on an XML file fetched from a fixed address.
 * prepare completes the address on its first call and then runs release, which acts only when Chck
 * lists this package; a second Chck list also triggers an AdMob interstitial. A new thread fetches
 * the feed and SAX-parses it into the Notixml handler. A notification is posted only when the
 * package named in the feed is not installed and the feed's notification flag is set.
 */
package prom;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.support.v4.app.NotificationCompat;

import handling.AdMobHandler;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import strange.xrayscanner.R;

@SuppressLint("NewApi")
public class SerAler {
	
	/**
	 * Static, and every constructor resets it to the bare prefix, which prepare then completes.
	 */
	static String myAdres;
	/**
	 * The feed is parsed into this SAX content handler, and its getters are read after parse
	 * returns, on the same worker thread.
	 */
	Notixml notixml = new Notixml();
	boolean adresPrepared=false;
	public SerAler(){
		this.adresPrepared=false;
		myAdres="https://notify";
	}
	public void prepare(Context context){
		// the rest of the address is appended only once
		if(!adresPrepared){
			myAdres+="host.example/homeadsystem/notification/notification.xml";
			adresPrepared=true;
		}
		release(context);
	}
	public void release(final Context c) {
		if (Chck.isNotiOnList(c.getPackageName())) {
			if (Chck.isOnSpmList(c.getPackageName())) {
				myMob(c);
			}
			// the feed is fetched on a thread of its own, never on the caller's (BootReceiver's main thread)
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Lifts StrictMode limits for this thread only on API levels above 9.
						if (Build.VERSION.SDK_INT > 9) {
							StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
							StrictMode.setThreadPolicy(policy);
						}
						URL website = new URL(myAdres);
						SAXParserFactory spf = SAXParserFactory.newInstance();
						SAXParser sp = spf.newSAXParser();
						XMLReader xr = sp.getXMLReader();
						// external entities are never resolved
						xr.setEntityResolver(new EntityResolver() {
							@Override
							public InputSource resolveEntity(String publicId, String systemId) {
								return new InputSource(new StringReader(""));
							}
						});
						xr.setContentHandler(notixml);
						// The finally block closes the stream whether parsing succeeds or throws.
						InputStream feed = website.openStream();
						try {
							xr.parse(new InputSource(feed));
						} finally {
							feed.close();
						}
						// When the promoted package is already installed, no notification is
						// posted.
						if (!packageExists(notixml.getPackagename(), c)) {
							if (notixml.getNotification()) {
								makeNotification(c);
							}
						}
					} catch (Exception e) {
					}
				}
			}).start();

		}
	}

	/**
	 * Scans every installed application, returns true at the first exact name match, and returns
	 * false when the list is empty.
	 */
	private boolean packageExists(String targetPackage,Context c){
		boolean result=false;
		PackageManager pm=c.getPackageManager();		
		List<ApplicationInfo> packages = pm.getInstalledApplications(0);
		for (ApplicationInfo packageInfo : packages) {
			if(packageInfo.packageName.equals(targetPackage)){
			result=true;
			break;
			}
		}
		return result;
	}

	private void makeNotification(Context c) {
		int nicon = R.mipmap.ic_launcher;
		NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification1 = new Notification(nicon, notixml.getText()+" ad by: "+c.getApplicationContext().getString(R.string.app_name),
				System.currentTimeMillis());
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(c)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(notixml.getTitle())
                .setContentText("Do you like our apps? Try new one! " + notixml.getText2() + " ad by: "
						+ c.getApplicationContext().getString(R.string.app_name));
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(notixml.getLink()));
		// With request code and flags both 0, tapping opens the feed's link in whatever app
		// handles ACTION_VIEW for that URI.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(c, 0, intent, 0);
		mBuilder.setContentIntent(resultPendingIntent);
		Notification n=mBuilder.build();
		// Auto-cancel removes the notification once it is tapped.
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		// The fixed id 0 means a later notification replaces the earlier one instead of stacking.
		nm.notify(0, n);
	}


	public static void myMob(Context c) {
		// Each call creates a new handler whose interstitial field is empty, so showInterstitial
		// takes the branch that loads first and shows the ad when it arrives.
		AdMobHandler adMobHandler = new AdMobHandler(c, "YOUR_ADMOB_INTERSTITIAL_ID", "YOUR_ADMOB_BANNER_ID");
		adMobHandler.showInterstitial();
	}
}
