/*
 * Main menu screen. onCreate uses ClassDataLoader to parse the binary asset Classroom/cls into its
 * ClassInfo. The asset holds a title and subtitle, two skipped ints, alternating menu titles and
 * values up to "null", a default image, one image per entry up to "null", and then lesson groups
 * of code, title and value strings. onCreate then sets up the toolbar, drawer, navigation view,
 * menu list and six launch buttons. Each onResume rebuilds the list subtitles from shared
 * preferences. Static helpers share the app and open help in BookViewActivity, and openLink can
 * append tracking parameters to a link.
 */
package org.zalmezo.mindsetforieltsfoundationdemo;

import navigation.NavigationItemListener;

import course.ClassInfo;

import loader.ClassDataLoader;

import listener.ItemClickListener;

import app.lesson.LessonGroup;
import app.lesson.MainItemAdapter;
import app.lesson.MainMenuClickListener;
import app.lesson.ToastCountdownTimer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;


import java.io.DataInputStream;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
	public static final int DEFAULT_VALUE = 0;
	public ToastCountdownTimer exitTimer = null;
	public boolean firstBackPress = true;
	public ListView list;
	/**
	 * Stays null until onCreate runs, which is why onResume checks it.
	 */
	public ClassDataLoader service = null;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView(R.layout.activity_main);
		service = new ClassDataLoader( this );
		ClassInfo info = service.info;
		ArrayList<String> menuTitles = info.menuTitles;
		ArrayList<LessonGroup> lessonGroups = info.lessonGroups;
		// Defaults are set so the toolbar still has text if the asset is empty or fails partway.
		info.subtitle = "";
		info.title = "";
		try ( DataInputStream stream = new DataInputStream( service.activity.getResources().getAssets().open( "Classroom/cls" ) ) ) {
			// An empty asset skips parsing, leaving only the fixed last menu entry.
			if ( stream.available() > 0 ) {
				info.title = ClassDataLoader.readString( stream );
				info.subtitle = ClassDataLoader.readString( stream );
				try {
					// Both ints are read and discarded, and a failed read is ignored.
					stream.readInt();
				} catch ( Exception e ) {
				}
				try {
					stream.readInt();
				} catch ( Exception e ) {
				}
				// menu entries alternate between a title and its value until "null"
				boolean valueEntry = false;
				while ( true ) {
					String entry = ClassDataLoader.readString( stream );
					if ( entry.equals( "null" ) ) {
						// Read once and used for every image entry that is left empty.
						String defaultImage = ClassDataLoader.readString( stream );
						while ( true ) {
							String image = ClassDataLoader.readString( stream );
							if ( image.equals( "null" ) ) {
								LessonGroup group = new LessonGroup();
								while ( true ) {
									String code = ClassDataLoader.readString( stream );
									// A code of "null" or "" closes the current group.
									if ( !code.equals( "null" ) && !code.equals( "" ) ) {
										String title = ClassDataLoader.readString( stream );
										String value = ClassDataLoader.readString( stream );
										if ( code.equals( "<bookviewer>" ) ) {
											// "prefix-first-last" expands to one entry per page number
											String prefix = value.substring( 0, value.indexOf( '-' ) );
											String range = value.substring( value.indexOf( '-' ) + 1 );
											int first = Integer.parseInt( range.substring( 0, range.indexOf( '-' ) ) );
											int last = Integer.parseInt( range.substring( range.indexOf( '-' ) + 1 ) );
											// For example "p-3-5" adds p3, p4 and p5 with the same
											// code and title; first greater than last adds
											// nothing.
											for ( ; first <= last; first++ ) {
												group.codes.add( code );
												group.titles.add( title );
												group.values.add( prefix + first );
											}
											continue;
										}
										group.codes.add( code );
										group.titles.add( title );
										group.values.add( value );
										continue;
									}
									// An empty group ends parsing, as does reaching one group per
									// menu title.
									if ( group.codes.size() < 1 ) break;
									lessonGroups.add( group );
									if ( lessonGroups.size() >= menuTitles.size() ) break;
									group = new LessonGroup();
								}
								stream.close();
								break;
							}
							if ( image.equals( "" ) ) image = defaultImage;
							service.images.add( image );
						}
						break;
					}
					// For example "Lessons", "1", "Tests", "2", "null" yields titles Lessons and
					// Tests with values 1 and 2.
					if ( !valueEntry ) menuTitles.add( entry );
					else info.menuValues.add( entry );
					valueEntry = !valueEntry;
				}
			}
		} catch ( Exception e ) {
			// finish only schedules the close, so the view setup below still runs with whatever
			// was parsed.
			Toast.makeText( this, "لطفا نرم افزار دوره آموزشی را بصورت كامل در سیستم خود نصب نمایید.", Toast.LENGTH_LONG ).show();
			finish();
		}
		Toolbar tbr = findViewById( R.id.toolbar );
		TextView titleView = findViewById( R.id.tbtitlebar );
		titleView.setText( info.title );
		titleView = findViewById( R.id.tbsubtitlebar );
		titleView.setText( info.subtitle );
		// install the toolbar as the support action bar
		setSupportActionBar( tbr );
		getSupportActionBar().setDisplayShowTitleEnabled( false );
		DrawerLayout drawer = findViewById( R.id.parent );
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle( MainActivity.this, drawer, tbr, R.string.drawer_open, R.string.drawer_close );
		drawer.addDrawerListener( toggle );
		// sync the drawer toggle with the drawer's current state
		toggle.syncState();
		NavigationView nw = findViewById( R.id.navView );
		nw.setItemIconTintList( null ); // use item pictures
		nw.setNavigationItemSelectedListener( new NavigationItemListener( 13, MainActivity.this ) );
		list = findViewById( R.id.listC );
		// A fixed last entry is appended after parsing; onResume recognises it by this exact text.
		menuTitles.add( "سایر درسها" );
		service.images.add( "c_more" );
		// The adapter shares service.subtitles, which onResume fills before notifying it.
		list.setAdapter( new MainItemAdapter( this, info.menuTitles, service.subtitles, service.images ) );
		list.setOnItemClickListener( new ItemClickListener( 2, MainActivity.this ) );
		ImageButton launch = findViewById( R.id.c6 );
		launch.setOnClickListener( new MainMenuClickListener( MainActivity.this, 0 ) );
		launch = findViewById( R.id.c3 );
		launch.setOnClickListener( new MainMenuClickListener( MainActivity.this, 1 ) );
		launch = findViewById( R.id.c8 );
		launch.setOnClickListener( new MainMenuClickListener( MainActivity.this, 2 ) );
		launch = findViewById( R.id.c5 );
		launch.setOnClickListener( new MainMenuClickListener( MainActivity.this, 3 ) );
		launch = findViewById( R.id.c9 );
		launch.setOnClickListener( new MainMenuClickListener( MainActivity.this, 4 ) );
		launch = findViewById( R.id.c7 );
		launch.setOnClickListener( new MainMenuClickListener( MainActivity.this, 5 ) );
		try {
			AudioManager audioManager = (AudioManager) getSystemService( Context.AUDIO_SERVICE );
			// A failure to switch on the speakerphone is ignored.
			audioManager.setSpeakerphoneOn( true );
		} catch ( Exception e ) {
		}
	}

	@Override
	public void onBackPressed() {
		DrawerLayout drawer = findViewById( R.id.parent );
		// An open drawer absorbs the back press; otherwise the two-press exit applies, with a
		// 3-unit toast timer.
		if ( drawer.isDrawerOpen( GravityCompat.START ) ) drawer.closeDrawer( GravityCompat.START );
		else {
			Toast toast = Toast.makeText( getBaseContext(), "جهت خروج گزینه بازگشت را مجددا انتخاب نمایید.", Toast.LENGTH_SHORT );
			if ( firstBackPress ) {
				toast.show();
				exitTimer = new ToastCountdownTimer( this, toast, 3 );
				exitTimer.start();
				firstBackPress = false;
			} else {
				if ( exitTimer != null ) {
					exitTimer.cancel();
					toast.cancel();
					exitTimer = null;
					// The second press leaves through the default back handling.
					super.onBackPressed();
				} else super.onBackPressed();
			}
		}
	}

	@Override
	public void onResume() {
			if ( service != null ) {
					ClassInfo info = service.info;
					Context context = service.activity;
					ArrayList<String> subtitles = service.subtitles;
					// Subtitles are rebuilt from scratch so their indexes match menuTitles one to
					// one.
					subtitles.clear();
					for ( int i = 0; i < info.menuTitles.size(); i++ ) {
							String text;
							if ( info.menuTitles.get( i ).equals( "سایر درسها" ) ) {
									text = "مشاهده سایر درسهای دوره آموزشی";
							} else {
									text = "";
									try {
											// Reads the entry stored as "VisitedData[i]" in the
											// preferences file named after the package. A missing
											// or empty value, or a failed read, shows "✕".
											text = context.getSharedPreferences( context.getPackageName(), Context.MODE_PRIVATE ).getString( "VisitedData[" + i + "]", "" );
									} catch ( Exception e ) {
									}
									if ( text.equals( "" ) ) text = "✕";
							}
							subtitles.add( text );
					}
					// update menu list
					((MainItemAdapter)list.getAdapter()).notifyDataSetChanged();
			}
			super.onResume();
	}

	public final String addUtmParams( String url ) {
		try {
			String utmTags = "utm_source=android&utm_medium=";
			try{
				// The medium is the course title, lowercased with spaces removed; a null title
				// falls back to "elearning".
				utmTags += service.info.title.toLowerCase().replace( " ", "" ).trim() + "&";
			}catch(Exception e){
				utmTags += "elearning" + "&";
			}
			try{
				// A failed package lookup sets the version to 0.
				utmTags += "utm_campaign=android_application&utm_version=" + getPackageManager().getPackageInfo( getPackageName(), 0 ).versionCode;
			}catch (Exception e){
				utmTags += "utm_campaign=android_application&utm_version=" + "0";
			}
			// A link that already has a query gets the tags after '&'; otherwise "page" becomes
			// "page/?utm_source=android&...". If anything throws, the link is returned as it
			// stood.
			if ( url.contains( "?" ) ) url += "&" + utmTags;
			else {
				if ( !url.endsWith( "/" ) ) url += "/";
				url += "?" + utmTags;
			}
		}catch( Exception e ) {
			// ignore
		}
		return url;
	}

	public final void openLink( String link, boolean addutm ) {
		try {
			Uri uri = Uri.parse( addutm ? addUtmParams( link ) : link );
			Intent intent = new Intent( Intent.ACTION_VIEW, uri );
			// Any exception, such as no activity able to view the link, is ignored.
			startActivity( intent );
		} catch ( Exception e ) {
		}
	}

	public static void shareApp( MainActivity act ) {
		try {
			// The shared text is the subtitle, then the title, then a fixed site address, sent as
			// plain text.
			String shareBody = act.service.info.subtitle + "\n" + act.service.info.title + "\n\n\nwww.coursepublisher.example/\n";
			Intent sendIntent = new Intent();
			sendIntent.setAction( Intent.ACTION_SEND );
			sendIntent.putExtra( Intent.EXTRA_TEXT, shareBody );
			sendIntent.setType( "text/plain" );
			act.startActivity( sendIntent );
		} catch ( Exception e ) {
		}
	}

	public static void openHelp( MainActivity activity ) {
			ArrayList<String> codes=new ArrayList<>();
			ArrayList<String> values=new ArrayList<>();
			ArrayList<String> titles=new ArrayList<>();
			// The three lists must stay the same length: one help entry with an empty title and
			// value.
			codes.add( "<runhelp>" );
			titles.add( "" );
			values.add( "" );
			Intent intent = new Intent( activity, BookViewActivity.class );
			intent.putStringArrayListExtra( "cCode", codes );
			intent.putStringArrayListExtra( "cValue", values );
			intent.putStringArrayListExtra( "cTitle", titles );
			intent.putExtra( "cClassTitle", activity.service.info.title );
			// A lesson number of -1 marks a viewer launch that is not tied to any lesson.
			intent.putExtra( "SelectedLesson", -1 );
			activity.startActivity( intent );
	}
}
