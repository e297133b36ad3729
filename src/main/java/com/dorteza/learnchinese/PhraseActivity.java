/*
 * Lists the phrases of one group, whose name comes from an intent extra, and plays each phrase's
 * recorded pronunciation at normal or slow speed. Phrases are loaded from PhraseDatabase into a
 * list that the adapter shares, and tapping a row marks it as the single selected phrase, which
 * the play methods then read. A single MediaPlayer serves both speeds. normalPlaying and
 * slowPlaying, together with the last pressed buttons, decide whether a tap starts or stops
 * playback and which icons show. The voice preference shared with MainActivity picks the female or
 * male recording, and the action-bar item toggles it.
 */
package com.dorteza.learnchinese;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;

public class PhraseActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener, PhraseListener
{
    private ListView phraseList;
    private Menu optionsMenu;
    /**
     * The adapter is built on this exact list object, so it is refilled in place and never
     * reassigned.
     */
    private ArrayList<Phrase> phrases = new ArrayList<Phrase>();
    PhraseArrayAdapter phraseAdapter = null;
    private String groupName = null;
    private Phrase selectedPhrase = null;
    /**
     * Shared by both play speeds, so starting one stops the other; it is released in onDestroy.
     */
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * The last play buttons pressed. They can belong to another row, so their icons are reset
     * whenever playback changes.
     */
    public ImageButton slowPlayButton = null;
    public ImageButton playButton = null;
    private boolean normalPlaying = false;
    private boolean slowPlaying = false;

    private void setMenuItemIcon(int menuItemId, int iconId)
    {
        // No null check here: this is reached only through updateSoundIcon, after
        // onCreateOptionsMenu has set optionsMenu.
        MenuItem item = optionsMenu.findItem(menuItemId);
        item.setIcon(iconId);
    }

    /**
     * The flags are set before playback starts so the next tap on the slow button stops playback
     * instead of restarting it. A running sound is stopped first and both old buttons go back to
     * their idle icons. After that the tapped button shows pause.
     */
    private void playSlowSound(View v)
    {
        normalPlaying = false;
        slowPlaying = true;

        if(mediaPlayer.isPlaying())
        {
            mediaPlayer.stop();
            if(slowPlayButton != null)
            {
                slowPlayButton.setImageResource(R.drawable.ic_snail_black_24dp);
            }
            if(playButton != null)
            {
                playButton.setImageResource(R.drawable.ic_volume_up_black_24dp);
            }
        }

        if(v instanceof ImageButton)
        {
            slowPlayButton = (ImageButton)v;
            slowPlayButton.setImageResource(R.drawable.ic_pause_black_24dp);
        }

        try
        {
            // reset returns the player to its idle state, which it must be in before it accepts a
            // new data source, even after stop or a finished clip.
            mediaPlayer.reset();
            String fileName = selectedPhrase.getPronunciationFile();

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String soundType = prefs.getString("com.dorteza.learnchinese.SOUND_TYPE", "female");

            // The asset name is built from the phrase's pronunciation file plus a voice suffix;
            // for a file "hello" and the male voice this opens "slowsound/hello_male.mp3".
            if(soundType.equals("female")){
                fileName = fileName + "_female";
            }else{
                fileName = fileName + "_male";
            }

            AssetFileDescriptor afd = getAssets().openFd("slowsound/" + fileName + ".mp3");
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The descriptor can be closed once setDataSource has read the offset and length;
            // prepare then loads the clip synchronously before start.
            afd.close();
            mediaPlayer.prepare();
            mediaPlayer.start();
        }catch(IllegalStateException e)
        {
            e.printStackTrace();
            resetPlayButtons();
        }catch(IOException e)
        {
            e.printStackTrace();
            resetPlayButtons();
        }
    }

    private void loadPhrases()
    {
        // Clears the list, adds the group's phrases one by one, and then notifies the adapter so
        // the view redraws.
        phrases.clear();
        PhraseDatabase phraseStore = new PhraseDatabase(this);
        ArrayList<Phrase> list = phraseStore.getPhrasesByGroup(groupName);

        for(int i = 0; i < list.size(); i++)
        {
            phrases.add(list.get(i));
        }

        phraseAdapter.notifyDataSetChanged();
    }

    /**
     * Same toggle and key as in MainActivity: an unset value reads as "female" and becomes "male",
     * while any other value becomes "female".
     */
    private void toggleSoundType()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String soundType = prefs.getString("com.dorteza.learnchinese.SOUND_TYPE", "female");

        if(soundType.equals("female"))
        {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("com.dorteza.learnchinese.SOUND_TYPE", "male");
            editor.commit();
        }else
        {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("com.dorteza.learnchinese.SOUND_TYPE", "female");
            editor.commit();
        }

        updateSoundIcon();
    }

    private void updateSoundIcon()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String soundType = prefs.getString("com.dorteza.learnchinese.SOUND_TYPE", "female");

        if(soundType.equals("female")){
            setMenuItemIcon(R.id.action_phrase_change_sound_button, R.drawable.ic_woman);
        }else{
            setMenuItemIcon(R.id.action_phrase_change_sound_button, R.drawable.ic_man);
        }

    }

    /**
     * Puts both remembered buttons back to their idle icons and clears both flags, so the next tap
     * on either button starts playback.
     */
    private void resetPlayButtons()
    {
        if(slowPlayButton != null)
        {
            slowPlayButton.setImageResource(R.drawable.ic_snail_black_24dp);
        }
        if(playButton != null)
        {
            playButton.setImageResource(R.drawable.ic_volume_up_black_24dp);
        }
        normalPlaying = false;
        slowPlaying = false;
    }

    /**
     * Fires when a clip plays to its end, so the pause icon does not stay after the sound has
     * finished.
     */
    @Override
    public void onCompletion(MediaPlayer mp)
    {
        resetPlayButtons();
    }

    @Override
    public void onPhraseSelected(Phrase phrase, View view)
    {
        // Keeps one selected phrase: every item is cleared, then the tapped one is marked and
        // remembered for the play methods.
        for(Phrase item : phrases)
        {
            item.setSelected(false);
        }

        phrase.setSelected(true);
        selectedPhrase = phrase;
        phraseAdapter.notifyDataSetChanged();

        // For the last row, the scroll is posted to run after the adapter change has been laid
        // out; calling setSelection at once would act on the old layout.
        if(selectedPhrase == phrases.get(phrases.size() - 1))
        {
            phraseList.post(new Runnable()
            {
                @Override
                public void run()
                {
                    phraseList.setSelection(phrases.size() - 1);
                }
            });
        }
    }

    @Override
    public void playSoundButtonTapped(View v)
    {
        // A second tap on the button that is playing stops the sound and resets the icons;
        // otherwise playback starts, which also takes over from a slow clip that is playing.
        if(normalPlaying)
        {
            if(mediaPlayer.isPlaying())
            {
                mediaPlayer.stop();
            }
            resetPlayButtons();
        }else
        {
            playSound(v);
        }
    }

    @Override
    public void playSlowSoundButtonTapped(View v)
    {
        if(slowPlaying)
        {
            if(mediaPlayer.isPlaying())
            {
                mediaPlayer.stop();
            }
            resetPlayButtons();
        }else
        {
            playSlowSound(v);
        }
    }

    /**
     * Same steps as playSlowSound, but it sets the normal flag, remembers the normal button and
     * reads from the "sound/" asset folder instead of "slowsound/".
     */
    @Override
    public void playSound(View v)
    {
        normalPlaying = true;
        slowPlaying = false;

        if(mediaPlayer.isPlaying())
        {
            mediaPlayer.stop();
            if(slowPlayButton != null)
            {
                slowPlayButton.setImageResource(R.drawable.ic_snail_black_24dp);
            }
            if(playButton != null)
            {
                playButton.setImageResource(R.drawable.ic_volume_up_black_24dp);
            }
        }

        if(v instanceof ImageButton)
        {
            playButton = (ImageButton)v;
            playButton.setImageResource(R.drawable.ic_pause_black_24dp);
        }

        try
        {
            mediaPlayer.reset();
            String fileName = selectedPhrase.getPronunciationFile();

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String soundType = prefs.getString("com.dorteza.learnchinese.SOUND_TYPE", "female");

            if(soundType.equals("female")){
                fileName = fileName + "_female";
            }else{
                fileName = fileName + "_male";
            }

            AssetFileDescriptor afd = getAssets().openFd("sound/" + fileName + ".mp3");
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.prepare();
            mediaPlayer.start();
        }catch(IllegalStateException e)
        {
            e.printStackTrace();
            resetPlayButtons();
        }catch(IOException e)
        {
            e.printStackTrace();
            resetPlayButtons();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phrase);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        groupName = intent.getStringExtra("com.dorteza.learnchinese.GROUP");

        phraseList = (ListView)findViewById(R.id.listview);
        // The adapter must exist before loadPhrases, which calls notifyDataSetChanged on it.
        phraseAdapter = new PhraseArrayAdapter(this, this,  phrases);
        phraseList.setAdapter(phraseAdapter);
        loadPhrases();
        // Registers onCompletion so the icons reset when a clip ends on its own.
        mediaPlayer.setOnCompletionListener(this);
        setTitle(LanguageHelper.getLocalizedGroupName(this, groupName));
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Frees the player's native resources; the player cannot be used after this call.
        mediaPlayer.release();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        optionsMenu = menu;

        getMenuInflater().inflate(R.menu.menu_phrase, menu);
        updateSoundIcon();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean retVal;

        switch(item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                retVal = true;
                break;
            case R.id.action_phrase_change_sound_button:
                toggleSoundType();
                retVal = true;
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
        }

        return retVal;
    }
}
