/*
 * Shows a list of sound clips and plays the matching clip when a row is tapped. A long-press
 * context menu copies a clip to external storage, either as a ringtone registered with the media
 * store or as a cached file shared through a chooser. Titles in soundList and raw resource ids in
 * soundResourceList are matched by list position, so both must hold the same clips in the same
 * order. Saving a ringtone and sharing both go through saveSoundFile, which takes the title for
 * the file name and the resource id for the contents.
 */
package com.pritalix.botchamaniasoundboard;

import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class SoundboardActivity extends ListActivity {

	/**
	 * Typeface loaded once in onCreate; the banner and every row label bound by the adapter use
	 * it.
	 */
	Typeface tf;
	/**
	 * Raw audio resources indexed by list position. Entry i is played and saved for the i-th title
	 * of the soundListText array, so a clip must be added at the same index in both.
	 */
	public static int soundResourceList[] = new int[]{
		R.raw.fullintro
		,R.raw.bookertintro
		,R.raw.dangerzone
		,R.raw.bicycle
		,R.raw.minusfivestars
		,R.raw.fatasses
		,R.raw.mongo
		,R.raw.huh
		,R.raw.yapplepie
		,R.raw.wecominforyounigga
		,R.raw.superdragon
		,R.raw.jeffharvey
		,R.raw.howmuchdoesthisguyweigh
		,R.raw.japanesetable
		,R.raw.play
		,R.raw.twentyone
		,R.raw.fakkin
		,R.raw.everybodytalkstoomuch
		,R.raw.insanedustycommentary
		,R.raw.messedupendings
		,R.raw.sendfortheman
		,R.raw.japanesetablefull
		,R.raw.victimofnewset
		,R.raw.blacksnow
		,R.raw.spacejam
		,R.raw.promotionalconsiderationwcw
		,R.raw.fakkinbullshit
		,R.raw.fucktheteddibiasse
		,R.raw.gimmeafuckinmic
		,R.raw.imhungry
		,R.raw.herecomesmongo
		,R.raw.insipidtazcommentary
		,R.raw.kickedyourleg
		,R.raw.hulkhoganwecominforyounigga
		,R.raw.number1
		,R.raw.number2
		,R.raw.number3
		,R.raw.rightgayguy
		,R.raw.dodobird
		,R.raw.theapologyyoudidntgiveme
		,R.raw.tnnandtnn
		,R.raw.oomanga
		,R.raw.youmanga
		,R.raw.twentyonetwentytwo
		,R.raw.windjammer
		,R.raw.muffler
		,R.raw.yesyesyes
		,R.raw.jeezus
		,R.raw.czwairhorn
		,R.raw.sheepsclosing
		,R.raw.limitedskills
		,R.raw.hipbone
		,R.raw.eyesofsincara
		,R.raw.shuckyduckyquackquack
		,R.raw.headscissorsonthehead
		,R.raw.becometheictitle
		,R.raw.halfthebrains
		,R.raw.bretclark  
		,R.raw.fuckit
		,R.raw.yokozunaeliminatesyokozuna
		,R.raw.alltheway
		,R.raw.bobbyroo
		,R.raw.skinnyfatass
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);       
	    
		setContentView(R.layout.main);

	    // Volume keys control the media stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Loaded before the adapter is installed, so every row the adapter binds can apply it.
		tf = Typeface.createFromAsset(getAssets(), "fonts/jim.ttf");
		TextView topBanner = findViewById(R.id.topBanner);
	    topBanner.setTypeface(tf);
	    
	    // This must run before the adapter is created on the next line, because the adapter's
	    // constructor passes soundList to ArrayAdapter.
	    soundList = getResources().getStringArray(R.array.soundListText);
	    
	    
	    setListAdapter(new BotchamaniaSoundlistAdapter());
	    
	    // Long-pressing a row now calls onCreateContextMenu, and the chosen item arrives in
	    // onContextItemSelected.
	    registerForContextMenu(getListView());
	    
	    
	    // DEBUG: If we're connected to the debugger, reset the stored version so the Changelog shows again
	    if ( Debug.isDebuggerConnected()) {
	    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor = sp.edit(); // Reset key
			editor.remove("PREFS_VERSION_KEY");
			// commit writes synchronously, so the removal is stored before the changelog check
			// below runs.
			editor.commit();
	    }
	    

	    
	    // Show changelog if first run
	    ChangeLog cl = new ChangeLog(this);
	    if (cl.firstRun())
	    	cl.getLogDialog().show();

	}
	
	/**
	 * Returns the adapter's item at position, which is the soundList title at that index.
	 */
	private String getModel(int position) {
		return(((BotchamaniaSoundlistAdapter)getListAdapter()).getItem(position));
	}
	
	/**
	 * Titles shown in the list, filled in onCreate. saveSoundFile and saveAsRingtone also use them
	 * to build the file name and the media title.
	 */
	String[] soundList;
	@Override
	public void onListItemClick(ListView parent, View v,
	                                int position, long id) {
		// The row position indexes soundResourceList directly. A new player is created for each
		// tap and nothing stores it, so clips tapped in quick succession play over each other.
		MediaPlayer mp = MediaPlayer.create(getBaseContext(), soundResourceList[position]);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	        @Override
	        public void onCompletion(MediaPlayer mp) {
	                // Releasing on completion frees the player's resources, since no field keeps a
	                // reference to it.
	                mp.release();
	        }

		});
		
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
	            mp.start();
	        }
		});
	}

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
			MenuInflater inflater = new MenuInflater(this);
	        inflater.inflate(R.menu.mainmenu, menu);
	        return super.onCreateOptionsMenu(menu);
	}
	   
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts true so the two handled ids report the event as consumed; any other id takes the
		// superclass result instead.
		boolean handled = true;
		
		switch (item.getItemId()) {
			case R.id.about:
				Intent i = new Intent(this, AboutActivity.class);
				startActivity(i);
				break;
				
			case R.id.close:
				finish();
				break;
				
			default:
				handled = super.onOptionsItemSelected(item);
		}
	
		return handled;
	}
   
	// Setup context menu
	private static final int MENU_SAVE_RINGTONE   = Menu.FIRST;
	private static final int MENU_SHARE = Menu.FIRST+1;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		// Both items use group 0 and order 0; onContextItemSelected tells them apart only by these
		// ids.
		menu.add(0, MENU_SAVE_RINGTONE, 0, R.string.saveAsRingtone);
		menu.add(0, MENU_SHARE, 0, R.string.share);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = true;
		AdapterView.AdapterContextMenuInfo info;
	       
		try {
			// Only menus built for list rows carry AdapterContextMenuInfo. Any other info type
			// fails the cast, and the item is reported as not handled.
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			return false;
		}
       
		if (item.getItemId() == MENU_SAVE_RINGTONE)
			saveAsRingtone(info.position);
       
		if (item.getItemId() == MENU_SHARE)
			shareSound(info.position);
       
		// Returns true for every id that reaches this point, including ids other than the two
		// checked above.
		return handled;
	}

	/**
	 * Copies the raw clip at position into folder, creating the folder if needed, and returns the
	 * new file. It returns null when the resource cannot be opened or the copy fails, and each
	 * failure is reported with a toast that includes the exception message.
	 */
	private File saveSoundFile(File folder, int position) 
	{
		File newSoundFile = null;
		Resources res = getResources();
		
		try 
		{
			// Create folder if it doesn't exist
			if (!folder.exists()) 
			{
				folder.mkdirs();
			}
			
			// Build the target file
			String sFile = String.format("Botchamania - %s.mp3", soundList[position].replace("?", "") ); // Remove question marks from filename
			newSoundFile = new File( folder, sFile );

		}
		catch (Exception e)
		{
			Toast.makeText( getApplicationContext(), String.format( res.getString(R.string.saveFileFailed), e.getMessage() ), Toast.LENGTH_LONG ).show();
		}

		  
		// Get an input stream from the resource
		Uri mUri = Uri.parse( "android.resource://com.pritalix.botchamaniasoundboard/" + soundResourceList[position]);
		// The android.resource URI combines the package name with the numeric resource id, which
		// lets the content resolver open the raw clip as an asset file descriptor.
		ContentResolver mCr = getContentResolver();
		AssetFileDescriptor soundFile;
		  
		try
		{
			// Opened read-only. If this throws, the method returns null before any output stream
			// is created.
			soundFile = mCr.openAssetFileDescriptor(mUri, "r");
		}
		catch (FileNotFoundException e)
		{
			Toast.makeText( getApplicationContext(), String.format( res.getString(R.string.readResourceFail), e.getMessage() ), Toast.LENGTH_LONG ).show();
			return null;
		}
		  
	  
		// Read resource and write to the target file. The descriptor and both streams are closed
		// when the copy ends, whether it succeeds or fails.
		try (soundFile;
		     FileInputStream fis = soundFile.createInputStream();
		     FileOutputStream fos = new FileOutputStream(newSoundFile))
		{
	        // Create a buffer to read into
	        byte[] data  = new byte[1024];
	        
	        // read fills at most 1024 bytes and returns how many it read, or -1 at end of stream,
	        // so each write copies only the bytes just read.
	        int nbread = fis.read(data);
	                  
	        // Loop till end of file
	        while (nbread != -1)
	        {            
	        	// Write what was read to the other file
	        	fos.write(data, 0, nbread);
	        	
	        	// Read the next frame
	        	nbread = fis.read(data);
	        } 
	        
	        //Flush the fileOutputStream to make sure all data is written to file
	        fos.flush();
	        
			return newSoundFile;
		}
		catch (Exception e)
		{
			Toast.makeText( getApplicationContext(), String.format( res.getString(R.string.saveFileFailed), e.getMessage() ), Toast.LENGTH_LONG ).show();
			// Any open, read or write error ends here, and the method then returns null.
			newSoundFile = null;
		}

		return newSoundFile;
	}

   /**
    * Saves the clip into the public Ringtones folder and inserts a media store row that marks it
    * as a ringtone, notification and alarm sound. It only proceeds when external storage is
    * mounted, and it reports failures with toasts rather than throwing.
    */
   private void saveAsRingtone( int position ) {
	   File newSoundFile = null;
	   
	   ContentResolver mCr = getContentResolver();
	   Resources res = getResources();
	   
	   if ( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ) 
	   {
		   try 
		   {
			   // Get the Ringtones folder
			  File path = Reflect.getExternalStoragePublicDirectory();
			  
			  // Save the sound file
			  if ( path != null )
				  newSoundFile = saveSoundFile( path, position );
			  
		   }
		   catch (Exception e)
		   {
				// Catches whatever Reflect.getExternalStoragePublicDirectory throws. newSoundFile
				// stays null, so the media store step below is skipped.
				Toast.makeText( getApplicationContext(), String.format( res.getString(R.string.saveFileFailed), e.getMessage() ), Toast.LENGTH_LONG ).show();
		   }

		  
		  // Set ringtone information apparatus
		  if ( newSoundFile != null )
		  {
			  try 
			  {
				  ContentValues values = new ContentValues();
				  // DATA holds the absolute path, so the media store row points at the copied
				  // file.
				  values.put(MediaStore.MediaColumns.DATA, newSoundFile.getAbsolutePath() );
				  values.put(MediaStore.MediaColumns.TITLE, String.format("Botchamania - %s", soundList[position] ) );
				  values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
				  // The size is read after the copy has finished, so it counts the bytes actually
				  // written.
				  values.put(MediaStore.MediaColumns.SIZE, newSoundFile.length() );
				  values.put(MediaStore.Audio.Media.ARTIST, res.getString(R.string.app_name) );
				  values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
				  values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
				  values.put(MediaStore.Audio.Media.IS_ALARM, true);
				  values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		
				  // Insert record
				  Uri uri = MediaStore.Audio.Media.getContentUriForPath( newSoundFile.getAbsolutePath() );
				  // getContentUriForPath chooses the audio content URI for the storage volume that
				  // holds the path. The URI returned by insert is not kept.
				  mCr.insert(uri, values);
		
				  // Save completed successfully, show message to user
				  Toast.makeText( getApplicationContext(), res.getString(R.string.savedRingtone), Toast.LENGTH_LONG ).show();
			  }
			  catch (Exception e)
			  {
				  Toast.makeText( getApplicationContext(), String.format( res.getString(R.string.saveFileFailed), e.getMessage() ), Toast.LENGTH_LONG ).show();
			  }
		  }

	   }
	   else
	   {
		   Toast.makeText( getApplicationContext(), res.getString(R.string.sdcardNotMounted), Toast.LENGTH_LONG ).show();
	   }
   }
   
   
   /**
    * Copies the clip into the external cache folder and offers it to other apps through a send
    * chooser typed audio/mpeg. Any exception during the copy or the chooser launch is caught and
    * shown as a share-failed toast.
    */
   private void shareSound( int position ) 
   {
	   Resources res = getResources();
	  
	   try 
	   {
		   // Need to have external SDCard mounted before we can share
		   if ( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ) 
		   {
			   File path = Reflect.getExternalCacheDir(getApplicationContext());
			   
			   // Save the sound file
			   File newSoundFile = saveSoundFile( path, position );

			   // Share using standard Intent
			   Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			   shareIntent.setType("audio/mpeg");
			   // A plain file URI pointing at the cached copy is attached as the stream to send.
			   Uri mUri = Uri.fromFile(newSoundFile);
			   shareIntent.putExtra( android.content.Intent.EXTRA_STREAM, mUri);
			   startActivity(Intent.createChooser(shareIntent, res.getString(R.string.shareUsing)));
			   
		   }
		   else
		   {
			   Toast.makeText( getApplicationContext(), res.getString(R.string.sdcardNotMounted), Toast.LENGTH_LONG ).show();
		   }

	   }
	   catch (Exception e)
	   {
		   Toast.makeText( getApplicationContext(), String.format( res.getString(R.string.shareFailed), e.getMessage() ), Toast.LENGTH_LONG ).show();
	   }
   }

   
   
   /**
    * Builds each row from listviewlayout and reuses recycled rows together with their cached
    * ViewWrapper, so the label lookup runs once per row view.
    */
   class BotchamaniaSoundlistAdapter extends ArrayAdapter<String> {
	    BotchamaniaSoundlistAdapter() {
	      super(SoundboardActivity.this, R.layout.listviewlayout, soundList);
	    }
	    
	    public View getView(int position, View convertView, ViewGroup parent) {
	      View row=convertView;
	      ViewWrapper wrapper;
	      
	      if (row==null) {
	        row = getLayoutInflater().inflate(R.layout.listviewlayout, parent, false);
	        wrapper=new ViewWrapper(row);
	        // Storing the wrapper as the tag lets a recycled row return its label without another
	        // findViewById.
	        row.setTag(wrapper);

	      } else {
	        wrapper=(ViewWrapper)row.getTag();
	      }
	      
	      wrapper.getLabel().setText(getModel(position));
	      wrapper.getLabel().setTypeface(tf);
	      // Typeface and the 12-point size are applied on every bind, to new and recycled rows
	      // alike.
	      wrapper.getLabel().setTextSize(TypedValue.COMPLEX_UNIT_PT, 12);
	      
	      return row;
	    }
	  }
	  
	  /**
	   * Holds a row view and caches its label TextView after the first getLabel call finds it.
	   */
	  class ViewWrapper {
	    View base;
	    TextView label=null;
	
	    ViewWrapper(View base) {
	      this.base=base;
	    }
	
	    TextView getLabel() {
	      if (label==null) {
	        label= base.findViewById(R.id.listItem);
	      }
	      
	      return(label);
	    }
	  }
   
   
}
