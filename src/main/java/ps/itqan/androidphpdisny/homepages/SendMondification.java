/*
 * Shows an about screen that after two seconds gives way to a menu with two panels: a list of
 * published suggestions fetched from the web, and a form for sending a new suggestion with an
 * optional picture. The list is fetched on a background thread and filled in on the UI thread. The
 * picked picture's file path travels in the image view's tag from onActivityResult to btn_Send.
 * The camera URI must be set by btn_Pic before the camera result arrives. A suggestion is emailed
 * and posted as JSON when online, stored in shared preferences otherwise, and the activity then
 * finishes.
 */
package ps.itqan.androidphpdisny.homepages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import ps.itqan.androidphpdisny.Classes.OtherClasses.GMailSender;
import ps.itqan.androidphpdisny.Classes.OtherClasses.Images;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.Enums;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.Global.SharedPref;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.adapters.JSONParserA;
import ps.itqan.androidphpdisny.adapters.ModificationsAdapter;
import ps.itqan.androidphpdisny.adapters.QueryExecution;

public class SendMondification extends Activity {
	private EditText txt_name,txt_note;
	private ListView lv;
	/**
	 * Stays true until the about image has been swapped for the menu once, so later resumes skip
	 * the timer.
	 */
	private boolean GoToMod=true;
	private ImageView img1;
	private Uri imageUri;
	/**
	 * Request codes that onActivityResult uses to tell a camera capture from a gallery pick.
	 */
	private final int REQUEST_CAMERA = 1;
	private final int SELECT_FILE = 2;
	/**
	 * end is false while the mail thread is sending, which makes btn_Send refuse another send;
	 * panel is true while a sub-panel is open, so back returns to the menu.
	 */
	boolean end=true,panel=false;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_mondification);
		context=this;
		lv=(ListView)findViewById(R.id.LISTVIEW_Modifications);
		// For the Aman version the about images are replaced and the about text is reworded by
		// chained replace calls; the first call turns one spelling into the other, so the second
		// call catches both forms.
		if(StartUp.version== Enums.Version.Aman)
		{
			((ImageView)findViewById(R.id.ImageAbout)).setImageResource(R.drawable.slideaman);
			((ImageView)findViewById(R.id.about2)).setImageResource(R.drawable.aman);
			findViewById(R.id.about2).requestLayout();
			TextView tt=(TextView)findViewById(R.id.textAbout);
			((TextView)findViewById(R.id.textAbout)).setText(tt.getText().toString().replace("اتقان","إتقان").replace("إتقان","أمان").replace("في الإدارة والمحاسبة","للمحاسبة"));
		}
		// The fetch blocks, so it runs off the UI thread; the adapter is then set on the UI
		// thread, and nothing is shown when the fetch yields null or no entries.
		new Thread(new Runnable() {
			public void run() {
				
				final ArrayList<String> ModList=GetModsFromWeb();
				if(ModList==null||ModList.size()==0)
				{
					return;
				}
				runOnUiThread(new Runnable() {
					public void run() {
						lv.setAdapter(new ModificationsAdapter(context, ModList));
					}
				});
			}
		}).start();
		txt_name=(EditText)findViewById(R.id.Snd_Modifi_Name);
		txt_note=(EditText)findViewById(R.id.Snd_Modifi_Text);
		img1=(ImageView)findViewById(R.id.imageView1);
		Functions.OverrideFonts(this,findViewById(android.R.id.content));
	}
	/**
	 * Sends a GET with no parameters and waits for the QueryExecution result; an exception, a null
	 * reply or an empty reply makes it return null.
	 */
	private ArrayList<String> GetModsFromWeb()
	{
		ArrayList<String> params=new ArrayList<String>();
		String M="";
		String url="http://vendor.example/apps/accountingsys/aman/ver2sug.php";
		try {
			AsyncTask<String, String, String> A= new QueryExecution(context, url, params, "GET").execute();
			// get() blocks the calling thread until the task finishes, and onCreate calls this
			// method from its own thread for that reason.
			M=A.get();
			M=M.trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(M==null||M.equals(""))
		{
			return null;
		}
		ArrayList<String> Mods=new ArrayList<String>();
		// Entries are separated by <hr>, and within an entry the title and text are separated by
		// <br>; for A<br>B<hr>C the list becomes A SEPD2 B followed by C SEPD2 with empty text.
		String[] mods=M.split("<hr>");
		for (String mm : mods) {
			String[] mmm=mm.split("<br>");
			Mods.add(mmm[0]+AndVars.SEPD2+(mmm.length>1?mmm[1]:""));
		}
		return Mods;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK hides the preview.
        if (resultCode == RESULT_OK) {
                switch (requestCode) {
                        // btn_Pic set imageUri before launching the camera, and the camera wrote
                        // the photo there; a failure here leaves the preview as it was.
                        case REQUEST_CAMERA:
                                try {
                                    Bitmap bit = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                                    img1.setImageBitmap(bit);
                                    // The tag carries the file path that btn_Send attaches to the
                                    // mail or stores offline.
                                    img1.setTag(getRealPathFromURI1(imageUri));
                                    img1.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                	//not selected
                                }
                                break;
                        case SELECT_FILE:
        				// A gallery pick that comes back without a URI leaves everything
        				// unchanged.
        				if( data==null||data.getData()==null)
        					return;
        				String file =getRealPathFromURI(data.getData());
        				// A null path becomes an empty name, so exists() is false and the preview
        				// is hidden.
        				File x=new File(file==null?"":file);
        				if(x.exists())
        				{
        					// Only the preview is decoded through Images, with size arguments 100
        					// and 100; the tag keeps the full file path.
        					img1.setImageBitmap(Images.decodeSampledBitmapFromResource(file, 100, 100));
        					img1.setTag(file);
        					img1.setVisibility(View.VISIBLE);
        				}
        				else
        					img1.setVisibility(View.GONE);
                            return;
                        default:
                                img1.setVisibility(View.GONE);
                }
        }
        else
        	img1.setVisibility(View.GONE);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// On the first resume a one-shot timer swaps the about image for the menu after 2000 ms.
		// The timer cancels itself, and clearing GoToMod on the UI thread stops later resumes from
		// starting it again.
		if(GoToMod) {
			final Timer timer=new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					timer.cancel();
					runOnUiThread(new Runnable() {
						public void run() {
							findViewById(R.id.ImageAbout).setVisibility(View.GONE);
							findViewById(R.id.layabout).setVisibility(View.VISIBLE);
							GoToMod=false;
						}
					});
				}
			}, 2000);
		}
	}

	/**
	 * Reads the DATA column of the first row the content resolver returns for the URI, and uses
	 * the URI's own path when the query returns no cursor. If anything throws, it returns what it
	 * has so far, which starts as an empty string.
	 */
	private String getRealPathFromURI(Uri contentURI) {
		String result="";
		try {
			Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
			if (cursor == null) { 
		    result = contentURI.getPath();
			} else { 
		    try {
		    cursor.moveToFirst(); 
		    int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA); 
		    result = cursor.getString(idx); 
		    } finally {
		    cursor.close();
		    }
			}
        } catch (Exception e) {
        }
        return result;
	}
      @SuppressWarnings("deprecation")
      public String getRealPathFromURI1(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        // managedQuery ties the cursor to the activity's lifecycle, so the cursor is not closed
        // here.
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
      }
	public void btn_Pic(View v)
	{
		// The click handler matches on item text, so each label here must equal the string it is
		// compared with below.
		final CharSequence[] items = { "التقاط صورة", "اختيار من الألبوم", "إلغاء" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
		                if (items[item].equals("التقاط صورة")) {
		                        ContentValues values = new ContentValues();
		                        values.put(MediaStore.Images.Media.TITLE, "New Picture");
		                        values.put(MediaStore.Images.Media.DESCRIPTION,"From your Camera");
		                        // An empty media store entry is inserted first so the camera has a
		                        // URI to write the full-size photo to; onActivityResult reads the
		                        // photo back through imageUri.
		                        imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		                        startActivityForResult(intent, REQUEST_CAMERA);
		                } 
		                else if (items[item].equals("اختيار من الألبوم")) {
		            			Intent intent = new Intent(); 
		                    	intent.setType("image/*"); 
		                    	intent.setAction(Intent.ACTION_GET_CONTENT); 
		                    	startActivityForResult(Intent.createChooser(intent,"Select Picture"), SELECT_FILE); 
		                } 
		                else if (items[item].equals("إلغاء")) {
		                    dialog.dismiss();
		                }
				}
		        });
		builder.show();
	}
	public void btn_Send(View v)
	{
		// Both fields must hold non-blank text.
		if(txt_name.getText().toString().trim().equals("")||txt_note.getText().toString().trim().equals(""))
		{
			Functions.ScreenMessages(context, "قم بتعبئة جميع الحقول", true);
			return;
		}
		// end is false while an earlier mail is still being sent.
		if(!end)
		{
			Functions.ScreenMessages(context, "الرجاء الإنتظار بينما يتم الإرسال", true);
			return;

		}
        // The mail body is the current date, the name and the note, each on its own line.
        final String mssg =Functions.DateOnlyNow()+"\n" + ""+ txt_name.getText().toString()+ "\n" + txt_note.getText().toString();
        Calendar calendar = Calendar.getInstance();
        // The time parts are not zero-padded, so 09:05:07 is written as 9:5:7.
        String hh = calendar.get(Calendar.HOUR_OF_DAY) + "";
        String mm = calendar.get(Calendar.MINUTE) + "";
        String ss = calendar.get(Calendar.SECOND) + "";
		// The order here must match the keys array in the upload task: date-time, name, note, the
		// string Android and the device id map to date, name, data, title and deviceid.
		final String[] ModValues= new String[]{Functions.GetCurrentDateString()+" "+hh+":"+mm+":"+ss,txt_name.getText().toString() ,txt_note.getText().toString(),"Android",Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)};
		if(Functions.isInternetAccessible(context))
		{
			// Disabling the send button blocks repeated taps while the mail and the upload run;
			// both run in parallel, and finish() below does not wait for either.
			findViewById(R.id.button2).setEnabled(false);
			Toast.makeText(context, "يتم الآن الإرسال", Toast.LENGTH_SHORT).show();
			//Send Mail
			new Thread(new Runnable() {
				public void run() {
			         try {
							// end is cleared while the mail is in progress and set again once it
							// has gone out.
							end=false;
			         	  GMailSender sender = new GMailSender("sender@mail.example", "YOUR_MAIL_PASSWORD");
					         // A picture is attached only when onActivityResult stored a path in
					         // the tag.
					         if(img1.getTag()!=null)
					         {
					        	 String filee =(String)img1.getTag();
					        	 sender.addAttachment(filee);
					         }
				         	sender.sendMail("Android Suggestions System", mssg, "sender@mail.example", "info@vendor.example");
				         	// The result message is posted to the view so that it runs on the UI
				         	// thread.
				         	txt_name.post(new Runnable() {
				         		public void run() {
				         			Functions.ScreenMessages(context, "تم الإرسال بنجاح", false);
								}
							});
							end=true;
			        	} catch (Exception e) {
			        		txt_name.post(new Runnable() {
			         		public void run() {
			         			Functions.ScreenMessages(context, "Err", true);
							}
						});
			        }
				}
			}).start();
			//Send To Website
			new AsyncTask<String, String, String>() {
				@Override
				protected String doInBackground(String... args) {
					String query = "";
					String[] values = new String[] { "date", "name", "data","title","deviceid"};
					JSONObject jobj=new JSONObject();
					ContentValues cv=new ContentValues();
					// Each key gets the value at the same index in ModValues; a put that fails is
					// only logged, and that key is left out of the JSON.
					for (int i = 0; i < values.length; i++)
						try {
							jobj.put(values[i], ModValues[i]);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					JSONParserA jsonParser = new JSONParserA();
					try {
						// A request error is logged and the task returns an empty string; nothing
						// here reads the task's result.
						query = jsonParser.makeHttpRequest("http://vendor.example/apps/accountingsys/suggest.php", "POST", jobj.toString());
					} catch (Exception e) {
						Log.d("ERRR", String.valueOf(e.getMessage()));
					}
					return query;
				}
			}.execute(ModValues);
		}
		else
		{
			Toast.makeText(context,"سيتم إرسال المقترح حين الإتصال بالإنترنت", Toast.LENGTH_SHORT).show();
			// Without a picture the tag is null, and string concatenation then stores the text
			// null after the separator.
			String path=(String)img1.getTag();
			SharedPref p=new SharedPref(context, "Preff", 0);
			// Offline, the mail text and the picture path go under Modifications, and the first
			// four ModValues (without the device id) go under Modifications1.
			p.SetData("Modifications", mssg+AndVars.SEP+path);
			p.SetData("Modifications1", ModValues[0]+AndVars.SEP+ModValues[1]+AndVars.SEP+ModValues[2]+AndVars.SEP+ModValues[3]);
		}
		// finish() runs on both the online and offline paths and does not wait for the background
		// send.
		finish();
	}

	public void btn_goSend(View v)
	{
		// Opening either panel sets panel, so onBackPressed returns to the menu instead of closing
		// the activity.
		findViewById(R.id.layabout).setVisibility(View.GONE);
		findViewById(R.id.SendModification).setVisibility(View.VISIBLE);
		panel=true;
	}
	@Override
	public void onBackPressed() {
		// Back while a panel is open hides both panels and shows the menu again; only from the
		// menu does back close the activity.
		if(panel)
		{
			findViewById(R.id.SendModification).setVisibility(View.GONE);
			findViewById(R.id.OurMods).setVisibility(View.GONE);
			findViewById(R.id.layabout).setVisibility(View.VISIBLE);
			panel=false;
			return;
		}
		super.onBackPressed();
	}
	public void btn_goOurMods(View v)
	{
		findViewById(R.id.layabout).setVisibility(View.GONE);
		findViewById(R.id.OurMods).setVisibility(View.VISIBLE);
		panel=true;
	}
}
