/*
 * Looks up a word through a content provider query and a chain of lookup objects, then hands an
 * HTML page to the activity. doInBackground flattens the query rows into a list. When that list is
 * not empty, it records the first value and calls loadAllData, which fills groupedWords through
 * the lookups' callbacks. onPostExecute runs on the main thread, casts the activity to
 * OnDataLoadedListener, and passes groupedWords to showResult, which builds a numbered list.
 * groupedWords and firstWord are written during the background phase and read after it ends, so
 * this object carries that state between the two phases.
 */
package app.core;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.eltefen.codebhak.data.lookup.GrammarIdLookup;
import com.eltefen.codebhak.data.lookup.GrammarPhraseIdLookup;
import com.eltefen.codebhak.data.lookup.GrammarWordLookup;
import com.eltefen.codebhak.data.lookup.MeaningIdLookup;
import com.eltefen.codebhak.data.lookup.MeaningWordLookup;
import com.eltefen.codebhak.data.lookup.TranslationLookup;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class DictionaryLoadTask extends AsyncTask<Void, Void, List<String>> {
    private Uri uri;
    private String[] projection;
    private String selection;
    private String[] selectionArgs;
    private String sortOrder;
    private String[] columns;
    private String searchWord;
    /**
     * Keyed by section, and TreeMap orders the keys "Aparan" < "B" < "C", so meaning words print
     * before translations and grammar words come last; null until loadAllData runs.
     */
    private TreeMap<String, List<String>> groupedWords;

    public interface OnDataLoadedListener {
        /**
         * html is the built page, firstWord is the first queried value (empty when nothing
         * matched), and meaning is the search word shown in the header.
         */
        void onDataMapWasLoaded(String html, String firstWord, String meaning);
    }
    /**
     * The listener is this task's activity, set in onPostExecute.
     */
    private OnDataLoadedListener callback;
    private String firstWord;
    private Activity activity;

    public DictionaryLoadTask(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder,
                              String[] columns , Activity activity, String searchWord){
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
        this.columns = columns;
        this.searchWord = searchWord;
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onCancelled(List<String> words) {
        super.onCancelled(words);
    }

    /**
     * Numbers the non-empty entries of all sections with one shared counter, so numbering runs on
     * across sections: Aparan [m1, m2] and B [t1] yield "1) m1<BR>2) m2<BR>3) t1<BR>". Empty
     * strings are skipped and use no number.
     */
    private void showResult(TreeMap<String, List<String>> results, String meaningWord, String firstWord){
        String header = "<h1>"+meaningWord + "</h1><br/>";
        StringBuilder words = new StringBuilder();
        List<String> temp;

        int i = 1;
        for(String key : results.keySet()){
            temp = results.get(key);
            if(temp == null) return;
            for(String w : temp){
                if(!w.isEmpty()){
                    words.append(i).append(") ").append(w).append("<BR>");
                    i+=1;
                }
            }
        }

        if (words.length() == 0){
            // The markup stays in the HTML that the listener shows, so the word is shown in red.
            words.append("<font color='red'>"+meaningWord + "</font> word not found");
        }

        header += words.toString();

        callback.onDataMapWasLoaded(header, firstWord, meaningWord);
    }

    @Override
    protected void onPostExecute(List<String> words) {

        super.onPostExecute(words);

        if(activity == null){
            return;
        }


        System.out.println(words);

        // The activity must implement OnDataLoadedListener, or this cast throws
        // ClassCastException.
        callback = (OnDataLoadedListener) activity;

        // A non-null list means loadAllData ran, so groupedWords is set. A null list (activity
        // finishing or no rows) shows the not-found text with an empty firstWord.
        if (words != null){
            showResult(groupedWords, searchWord, firstWord);
        } else {
            showResult(new TreeMap<>(), searchWord, "");
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }
    @Override
    protected List<String> doInBackground(Void... values) {

        List<String> words = new ArrayList<>();

        // Skips the query while the activity is finishing, and onPostExecute then reports not
        // found.
        if(activity.isFinishing()){
            return null;
        }

        Cursor cursor = activity.getContentResolver().query(uri,projection,selection, selectionArgs, sortOrder);
        if(cursor != null){
            cursor.moveToFirst();
            // Each row adds one value per entry of columns, in that order: 3 rows and 2 columns
            // give 6 values, and index 0 is row one's first column.
            while (!cursor.isAfterLast()){
                for (String column: columns){
                    words.add(cursor.getString(cursor.getColumnIndex(column)));
                }
                cursor.moveToNext();
            }
            cursor.close();
        }

        // An empty result becomes null, which onPostExecute treats as not found.
        if(words.size() > 0){
            firstWord = words.get(0);
            loadAllData(words);
        } else {
            words = null;
        }

        return words;
    }


    /**
     * TranslationLookup's result goes under B, meaning ids of all keys lead to meaning words under
     * Aparan, and grammar phrase ids of the search word alone lead to grammar ids and then to
     * grammar words under C. Each stage goes on only with a non-empty list, and entries put after
     * onPostExecute reads the map are not shown.
     */
    private void loadAllData(List<String> keys){

        groupedWords = new TreeMap<>();

        // Now the translations
        TranslationLookup translationLoader = new TranslationLookup(activity, keys);
        translationLoader.setTranslationCallBack(translations -> {
            putTranslations(translations);
        });
        translationLoader.run();

        // MEANING section start
        // 1. Now load id for meaning
        MeaningIdLookup meaningIdLoader = new MeaningIdLookup(activity, keys);
        meaningIdLoader.setOnMeaningIdCallBack(meaningIds -> {
            lookupMeanings(meaningIds);
        });
        meaningIdLoader.run();
        // MEANING section end


        GrammarPhraseIdLookup grammarPhraseIdLoader = new GrammarPhraseIdLookup(activity, searchWord);
        // Now grammar section
        grammarPhraseIdLoader.setOnGrammarPhraseIdCallBack(grammarPhraseIds -> {
            lookupGrammarIds(grammarPhraseIds);

        });
        grammarPhraseIdLoader.run();
    }

    private void putTranslations(List<String> translations) {
        if(translations.size() > 0) groupedWords.put("B", translations);
    }

    private void lookupMeanings(List<String> meaningIds) {
        if(meaningIds.size() > 0){
            MeaningWordLookup meaningLoader = new MeaningWordLookup(activity, meaningIds);
            meaningLoader.setOnMeaningWordCallBack(meaningWords -> {
                putAparanWords(meaningWords);
            });
            meaningLoader.run();
        }
    }

    private void lookupGrammarIds(List<String> grammarPhraseIds) {
        if(grammarPhraseIds.size() > 0){
            GrammarIdLookup grammarIdLoader = new GrammarIdLookup(activity, grammarPhraseIds);
            grammarIdLoader.setOnGrammarIdCallBack(grammarIds -> {
                lookupGrammarWords(grammarIds);
            });
            grammarIdLoader.run();
        }
    }

    private void putAparanWords(List<String> words) {
        if(words.size() > 0){
            groupedWords.put("Aparan", words);
        }
    }

    private void putGrammarWords(List<String> words) {
        if(words.size() > 0){
            groupedWords.put("C", words);
        }
    }


    private void lookupGrammarWords(List<String> grammarIds) {

        if(grammarIds.size() > 0){
            GrammarWordLookup grammarWordLoader = new GrammarWordLookup(activity, grammarIds);
            grammarWordLoader.setOnGrammarWordCallBack(grammarWords -> {
                putGrammarWords(grammarWords);
            });
            grammarWordLoader.run();
        }
    }
}
