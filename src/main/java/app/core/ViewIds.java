/*
 * Exposes view, menu item and ConstraintSet ids from app.core.R as int constants, so code can find
 * views with findViewById or compare a clicked item's id against a named constant. Every value
 * comes from R.id, where each distinct name has its own value, so two different constants here
 * never compare equal.
 */
package app.core;

/**
 * Ids of views (and ConstraintSets and menu items) the code looks up or compares, from app.core.R.
 */
public final class ViewIds {
    /**
     * adView and admobView are two different ids, so a lookup with one never finds a view declared
     * with the other.
     */
    public static final int adView = app.core.R.id.adView;
    public static final int addFavorite = app.core.R.id.addFavorite;
    public static final int admobView = app.core.R.id.admobView;
    /**
     * Ids are compared with view.getId() or item.getItemId(); an id only matches a view or item
     * declared with exactly that name.
     */
    public static final int back = app.core.R.id.back;
    public static final int backImageSearch = app.core.R.id.backImageSearch;
    public static final int bottomView = app.core.R.id.bottomView;
    public static final int camera = app.core.R.id.camera;
    public static final int camera_drawer_fragment_container = app.core.R.id.camera_drawer_fragment_container;
    public static final int capture = app.core.R.id.capture;
    public static final int changeLayout = app.core.R.id.changeLayout;
    public static final int closeButton = app.core.R.id.closeButton;
    public static final int closeCamera = app.core.R.id.closeCamera;
    public static final int closeImage = app.core.R.id.closeImage;
    /**
     * This is the app's own copy id, not android.R.id.copy; TextSelectionCallback checks the
     * platform id to let the TextView copy the selection itself, so an item with this id is not
     * treated that way.
     */
    public static final int copy = app.core.R.id.copy;
    public static final int emptyView = app.core.R.id.emptyView;
    public static final int english = app.core.R.id.english;
    public static final int explanationImageView = app.core.R.id.explanationImageView;
    public static final int firstLanguage = app.core.R.id.firstLanguage;
    /**
     * flash_21_on and flash_21_off are separate ids, so code that toggles between them looks up
     * each view on its own.
     */
    public static final int flash_21_off = app.core.R.id.flash_21_off;
    public static final int flash_21_on = app.core.R.id.flash_21_on;
    public static final int forward = app.core.R.id.forward;
    public static final int getImage = app.core.R.id.getImage;
    public static final int helperImageView = app.core.R.id.helperImageView;
    /**
     * This is app.core.R.id.home, a different value from the platform's android.R.id.home, so the
     * two do not match each other in an id comparison.
     */
    public static final int home = app.core.R.id.home;
    public static final int homeTopView = app.core.R.id.homeTopView;
    public static final int imageView = app.core.R.id.imageView;
    public static final int indexWord = app.core.R.id.indexWord;
    public static final int item_detail = app.core.R.id.item_detail;
    public static final int languageImage = app.core.R.id.languageImage;
    public static final int languageImageView = app.core.R.id.languageImageView;
    public static final int languageTitle = app.core.R.id.languageTitle;
    public static final int language_changer = app.core.R.id.language_changer;
    /**
     * layout and root_layout are distinct ids; a view declared with one is not found by looking up
     * the other.
     */
    public static final int layout = app.core.R.id.layout;
    public static final int lineTextScanner = app.core.R.id.lineTextScanner;
    public static final int main_image = app.core.R.id.main_image;
    public static final int more = app.core.R.id.more;
    public static final int motionLayout = app.core.R.id.motionLayout;
    public static final int nameTextView = app.core.R.id.nameTextView;
    public static final int navigation_drawer_fragment_container = app.core.R.id.navigation_drawer_fragment_container;
    public static final int progressBar = app.core.R.id.progressBar;
    public static final int recyclerView = app.core.R.id.recyclerView;
    public static final int removeFavorite = app.core.R.id.removeFavorite;
    public static final int root_layout = app.core.R.id.root_layout;
    /**
     * search, searchEditText, searchImage, searchLayout and searchTop are five separate ids, each
     * naming its own view or item.
     */
    public static final int search = app.core.R.id.search;
    public static final int searchEditText = app.core.R.id.searchEditText;
    public static final int searchImage = app.core.R.id.searchImage;
    public static final int searchLayout = app.core.R.id.searchLayout;
    public static final int searchTop = app.core.R.id.searchTop;
    public static final int secondLanguage = app.core.R.id.secondLanguage;
    public static final int settings = app.core.R.id.settings;
    /**
     * speakText and speakTranslatedText are distinct, so a shared click handler has to compare
     * against both to tell them apart.
     */
    public static final int speakText = app.core.R.id.speakText;
    public static final int speakTranslatedText = app.core.R.id.speakTranslatedText;
    public static final int starting = app.core.R.id.starting;
    public static final int textScanner = app.core.R.id.textScanner;
    public static final int textToTranslate = app.core.R.id.textToTranslate;
    public static final int translate = app.core.R.id.translate;
    public static final int translatedText = app.core.R.id.translatedText;
    public static final int view_finder = app.core.R.id.view_finder;
    public static final int voiceImage = app.core.R.id.voiceImage;
    public static final int voiceSearch = app.core.R.id.voiceSearch;
}
