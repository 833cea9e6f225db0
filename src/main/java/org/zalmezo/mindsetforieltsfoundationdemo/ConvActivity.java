/*
 * Runs a conversation-practice lesson. It first checks or requests RECORD_AUDIO, then loadLesson
 * reads a text asset under Classroom/, named by the "param" extra. The first line of that asset
 * gives an audio base name, the second gives two speaker names joined by ';', and the rest
 * alternates prompt and answer lines. Each pair gets a correctness flag and an mp3 name, and these
 * feed the list adapter, the click listeners and the AudioPlayerController. updateStage redraws
 * the screen from the public stage counter. onDestroy saves the correct and wrong counts through
 * QuestionStore when more than 25 percent of lines were correct.
 */
package org.zalmezo.mindsetforieltsfoundationdemo;

import app.emoji.DateFormatter;

import app.lesson.AudioPlayerController;
import app.lesson.ConvClickListener;
import app.lesson.ConvMessageAdapter;
import app.lesson.QuestionStore;
import app.lesson.ToastCountdownTimer;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import androidx.appcompat.app.AppCompatActivity;

import listener.ItemClickListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ConvActivity extends AppCompatActivity {
	private static final int RequestPermissionCode = 100;
	public AudioPlayerController mediaPlayer = null;
	/**
	 * Stage 0 is the listening step, 1 to promptLines.size() shows that dialogue line, and
	 * promptLines.size() + 1 is the role choice.
	 */
	public int stage = 0;
	public boolean firstBackPress = true;
	public ToastCountdownTimer exitTimer = null;
	public String speakerA, speakerB;
	/**
	 * Index into the line lists of the line shown in the middle stages, and -1 while the list view
	 * is shown.
	 */
	public int currentIndex = -1;
	/**
	 * The three lists are parallel: index i holds the prompt, answer and correctness flag of
	 * dialogue line i, and each flag starts false.
	 */
	public final ArrayList<String> promptLines = new ArrayList<>();
	public final ArrayList<String> answerLines = new ArrayList<>();
	public final ArrayList<Boolean> lineCorrect = new ArrayList<>();
	public ListView lessonList;
	public ImageButton playButton, nextButton, hintButton;
	public ScrollView textScroll;
	public TextView instructionText;
	public RadioGroup optionGroup;
	public RadioButton radioA;
	public int lessonNumber = 0, partNumber = 0;
	/**
	 * Set when the activity object is built, so onDestroy can measure the session length.
	 */
	public final Date startTime = Calendar.getInstance().getTime();

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView(R.layout.activity_dialogue);
		if ( ContextCompat.checkSelfPermission( ConvActivity.this, Manifest.permission.RECORD_AUDIO ) == PackageManager.PERMISSION_GRANTED )
			loadLesson();
		else
			requestPermissions( new String[]{Manifest.permission.RECORD_AUDIO}, RequestPermissionCode );
	}

	@Override
	public void onDestroy() {
		QuestionStore questionStore = new QuestionStore( getApplicationContext(), 0 );
		Date now = Calendar.getInstance().getTime();
		// Elapsed time in whole seconds, truncated by integer division.
		long delay = ( now.getTime() - startTime.getTime() ) / 1000;
		ArrayList<String> record = new ArrayList<>();
		record.add( "شبیه ساز مکالمه" );
		record.add( DateFormatter.formatDate( Calendar.getInstance(), " " ) );
		record.add( "" + delay );
		int correct = 0, wrong = 0;
		for ( int i = 0; i < lineCorrect.size(); i++ )
			if ( lineCorrect.get( i ) ) correct++;
			else wrong++;
		// The percentage uses integer math and the size check avoids a division by zero; for
		// example 1 of 4 correct gives 25, which is not saved, while 2 of 4 gives 50, which is.
		if ( lineCorrect.size() > 0 && 100 * correct / lineCorrect.size() > 25 ) { // حداقل 25 درصد ثبت شود
			record.add( correct + "" );
			record.add( wrong + "" );
			// The record holds, in order, the fixed label, the date, the seconds, the correct
			// count and the wrong count.
			questionStore.saveQuestion( record, lessonNumber, partNumber );
		}
		// mediaPlayer stays null until loadLesson builds it, so both lifecycle hooks guard it.
		if ( mediaPlayer != null ) mediaPlayer.advance();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		if ( mediaPlayer != null ) mediaPlayer.advance();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		confirmExit();
	}

	@Override
	public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ) {
		super.onRequestPermissionsResult( requestCode, permissions, grantResults );
		// The lesson is loaded whatever grantResults holds.
		loadLesson();
	}

	// The first back press only shows a hint; a second one leaves the activity
	public final void confirmExit() {
		Toast toast = Toast.makeText( getBaseContext(), "جهت خروج گزینه بازگشت را مجددا انتخاب نمایید.", Toast.LENGTH_SHORT );
		if ( firstBackPress ) {
			toast.show();
			// A second press while this 2-unit timer exists cancels both it and the toast before
			// finishing.
			exitTimer = new ToastCountdownTimer( ConvActivity.this, toast, 2 );
			exitTimer.start();
			firstBackPress = false;
		} else {
			if ( exitTimer != null ) {
				exitTimer.cancel();
				toast.cancel();
				exitTimer = null;
				finish();
			} else finish();
		}
	}

	public final void loadLesson() {
			String filename;
			lessonList = findViewById( R.id.list );
			optionGroup = findViewById( R.id.radioGroup );
			instructionText = findViewById( R.id.t );
			playButton = findViewById( R.id.p );
			nextButton = findViewById( R.id.n );
			hintButton = findViewById( R.id.h );
			radioA = findViewById( R.id.radioA );
			RadioButton radioB = findViewById( R.id.b );
			textScroll = findViewById( R.id.scrollView1 );
			// Both numbers fall back to -1 when the launching intent lacks them; onDestroy later
			// passes them to saveQuestion.
			lessonNumber = getIntent().getIntExtra( "SelectedLesson", -1 );
			partNumber = getIntent().getIntExtra( "SelectedPart", -1 );
			String testfile = getIntent().getStringExtra( "param" );
			// Any failure while reading or parsing, including a missing asset, lands in the catch
			// below, which shows a toast and finishes.
			try ( InputStream inputStream = getAssets().open( "Classroom/" + testfile ) ) {
					BufferedReader reader = new BufferedReader( new InputStreamReader( inputStream, StandardCharsets.UTF_8 ) );
					// Strips a UTF-8 byte-order mark that would otherwise stay stuck to the base
					// name.
					filename = reader.readLine().replace( String.valueOf( '\uFEFF' ), "" );
					int idx = 1;
					if (filename != null) {
							try {
									// a trailing "_<number>" gives the first audio file number
									int und = filename.lastIndexOf( '_' );
									if ( und > 0 ) {
											// The number is parsed before the name is cut, so a
											// failed parse leaves the name whole: "talk_3" gives
											// base "talk" and index 3, while "a_b" stays "a_b"
											// with index 1.
											idx = Integer.parseInt( filename.substring( und + 1 ) );
											filename = filename.substring( 0, und );
									}
							} catch ( Exception ignored ) {
							}
							ArrayList<String> files2play = new ArrayList<>();
							String dlg = reader.readLine();
							// Requires a non-empty first name; without a ';' at a position above 0
							// the speaker names stay null and the radio labels keep their layout
							// text.
							int s = dlg.indexOf( ';' );
							if ( s > 0 ) {
									speakerA = dlg.substring( 0, s );
									speakerB = dlg.substring( s + 1 );
									if ( speakerA.equals( speakerB ) ) { // ensure different speakers
											speakerA = "A";
											speakerB = "B";
									}
									radioA.setText( speakerA );
									radioB.setText( speakerB );
							}
							// Each pass consumes two lines, and a missing final answer becomes "".
							// With base "talk" and index 3, lines get talk_3.mp3, talk_4.mp3 and
							// so on.
							while ( ( dlg = reader.readLine() ) != null ) {
									promptLines.add( dlg ); // message
									dlg = reader.readLine();
									if ( dlg == null ) dlg = "";
									answerLines.add( dlg ); // answers
									lineCorrect.add( false );
									dlg = filename + "_" + idx + ".mp3";
									idx++;
									files2play.add( dlg );
							}
							lessonList.setAdapter( new ConvMessageAdapter( ConvActivity.this, promptLines, answerLines, speakerA, speakerB ) );
							lessonList.setOnItemClickListener( new ItemClickListener( 1, ConvActivity.this ) );
							playButton.setOnClickListener( new ConvClickListener( ConvActivity.this, 0 ) );
							nextButton.setOnClickListener( new ConvClickListener( ConvActivity.this, 1 ) );
							hintButton.setOnClickListener( new ConvClickListener( ConvActivity.this, 2 ) );
							hintButton.setVisibility( View.GONE );
							ImageButton prev = findViewById( R.id.mr );
							prev.setOnClickListener( new ConvClickListener( ConvActivity.this, 3 ) );
							ImageButton next = findViewById( R.id.ms );
							next.setOnClickListener( new ConvClickListener( ConvActivity.this, 4 ) );
							// Built after the loop so it receives one file name per dialogue line.
							mediaPlayer = new AudioPlayerController( ConvActivity.this, files2play );
					}
					stage = 0;
					updateStage();
			} catch ( Exception e ) {
					Toast.makeText( this, "لطفا نرم افزار دوره آموزشی را بصورت كامل در سیستم خود نصب نمایید.", Toast.LENGTH_LONG ).show();
					finish();
			}
	}

	public final void updateStage() {
			// The recorded path is cleared on every stage change.
			mediaPlayer.recordedPath = "";
			// The stages at both ends fall through to the lines below this if, which show the list
			// view and clear currentIndex.
			if ( stage == 0 || stage == promptLines.size() + 1 ) {
					if (stage == 0) {
							instructionText.setText( "مرحله 1:\n" +
								   "حداقل دو بار فایل صوتی را با دقت گوش کنید. پس از خاتمه، به مرحله بعد مراجعه نمایید." );
							nextButton.setVisibility( View.GONE );
							optionGroup.setVisibility( View.GONE );
					} else {
							instructionText.setText( "مرحله 3:\n" +
								   "نقش خود را در مکالمه انتخاب کنید. گزینه ضبط را کلیک و در آزمون شبیه ساز مکالمه شرکت نمایید." );
							nextButton.setVisibility( View.VISIBLE );
							optionGroup.setVisibility( View.VISIBLE );
					}
			} else {
					// A stage below 0 or above size + 1 fails this check and returns with nothing
					// changed.
					if ( stage > 0 && stage < promptLines.size() + 1 ) {
							instructionText.setText( "مرحله 2:\n" +
									 "متن نمایش داده شده از مکالمه را با دقت گوش کنید. با انتخاب گزینه ضبط می توانید عبارت مورد نظر را در مدت زمان پیش بینی شده، بیان کنید. پس از خاتمه، به مرحله بعد مراجعه نمایید." );
							nextButton.setVisibility( View.VISIBLE );
							optionGroup.setVisibility( View.GONE );
							// For stage 3 of 5 the index is 2, the header reads "[3/5]" and, being
							// even, the line is labelled with speakerA. Odd indexes take speakerB.
							currentIndex = stage - 1;
							textScroll.setVisibility( View.VISIBLE );
							lessonList.setVisibility( View.GONE );
							String suffix = "[" + stage + "/" + promptLines.size() + "]" + "\n" + "\n";
							if ( currentIndex % 2 == 0 ) suffix += speakerA + ":  ";
							else suffix += speakerB + ":  ";
							suffix += promptLines.get( currentIndex );
							TextView t1 = findViewById( R.id.message );
							t1.setText( suffix );
							TextView t2 = findViewById( R.id.answer );
							t2.setText( answerLines.get( currentIndex ) );
					}
					// Returning here keeps the single-line text view visible instead of the list.
					return;
			}
			currentIndex = -1;
			lessonList.setVisibility( View.VISIBLE );
			textScroll.setVisibility( View.GONE );
	}
}
