/*
 * Base screen that wraps each subclass layout in a shared RelativeLayout shell with an optional
 * toolbar, and owns the progress overlay and request handling its screens use. The setContentView
 * overrides send each layout through createContentLayout, which inflates the shell and toolbar
 * first. showOverlay and hideOverlay then add and remove a tagged DelayedProgressOverlay in the
 * content layout; a WINDOW overlay blocks back presses here and, through touchBlocked, all
 * touches. Requests are built with the inner RequestBuilder and passed to one ApiCallbacks
 * instance tied to this activity, and onDestroy cancels them. Slide transitions are skipped
 * whenever the intent's transition mode is Modal.
 */
package app.base;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.api.model.ApiMarker;
import app.request.ActivityRequestPresenter;
import app.request.HttpMethod;
import app.request.RequestContext;
import app.request.RequestPresenter;
import app.util.IntentUtils;
import cyriro.com.tr.audi.common.SessionManager;
import cyriro.com.tr.audi.components.textviews.BaseTextView;
import cyriro.com.tr.audiinttranet.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public abstract class BaseActivity extends AppCompatActivity
{
    /**
     * Which icon the toolbar shows for up navigation; subclasses choose one by overriding
     * getNavigationType.
     */
    public enum NavigationType
    {
        BACK,
        HOME,
        EMPTY;

        /**
         * Maps each type to a drawable. EMPTY gives 0, but setupToolbar checks for EMPTY before it
         * calls this.
         */
        public int getIconRes()
        {
            switch (this)
            {
                case HOME:
                    return R.drawable.home;
                case BACK:
                    return R.drawable.ic_navigation_back;
                case EMPTY:
                default:
                    return 0;
            }
        }
    }

    /**
     * Removes every notification this app has posted, through the system NotificationManager. Any
     * Context works, not only an activity.
     */
    public static void cancelNotifications(Context context) {
        NotificationManager notifier = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifier.cancelAll();
    }

    /**
     * setTitle copies the title into this view only when it is non-null. Being static, it is
     * shared by all instances of every subclass.
     */
    private static BaseTextView titleView;
    private Toolbar toolbar;

    /**
     * While true, dispatchTouchEvent swallows every touch. DelayedProgressOverlay sets it for
     * WINDOW overlays and clears it in reset; hideOverlay clears it too.
     */
    public boolean touchBlocked = false;
    /**
     * Set while a WINDOW overlay is showing. onBackPressed ignores back presses until hideOverlay
     * clears it.
     */
    private boolean overlayBlocking = false;

    /**
     * Absolute path of the last file made by createImageFile(true). It is saved and restored
     * across recreation under the key photoPath.
     */
    public String photoPath;

    /**
     * Override this to disable the clear cache function of the SessionManager.
     */
    protected boolean shouldClearCache()
    {
        return true;
    }

    /**
     * Armed by the first back press on an empty back stack and disarmed 2000 ms later. A second
     * press inside that window runs the default back action.
     */
    boolean exitArmed = false;
    /**
     * Field initialisers run in the order written. ApiCallbacks on the next line needs the
     * presenter already built, so these two fields must keep this order.
     */
    private RequestPresenter presenter = new ActivityRequestPresenter(this);
    private final ApiCallbacks requestManager = new ApiCallbacks(presenter);

    /**
     * A WINDOW overlay covers the whole content layout, toolbar included. Other types sit below
     * the toolbar when there is one, which keeps the toolbar usable.
     */
    private ViewGroup.LayoutParams createOverlayLayoutParams(OverlayType overlayType)
    {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (!OverlayType.WINDOW.equals(overlayType) && findViewById(R.id.toolbar) != null)
        {
            layoutParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
        }
        return layoutParams;
    }

    /**
     * Subclasses return false to get the shell without a toolbar. setContentView(int) then also
     * skips the BELOW rule.
     */
    protected boolean hasToolbar()
    {
        return true;
    }

    /**
     * Calls the framework setContentView directly, because this class's own overrides would loop
     * back into this method. Each call replaces the window content with a fresh shell.
     */
    private RelativeLayout createContentLayout()
    {
        super.setContentView(R.layout.layout_activity_base);
        RelativeLayout contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        if (hasToolbar())
        {
            // With attachToRoot set to true, the toolbar is added to the content layout at once,
            // so setupToolbar can find it by id.
            getLayoutInflater().inflate(R.layout.layout_toolbar, contentLayout, true);
            setupToolbar();
        }
        return contentLayout;
    }

    /**
     * A Modal transition and the EMPTY type both leave out the navigation icon. In every case the
     * toolbar still becomes the support action bar.
     */
    private void setupToolbar()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (!NavigationType.EMPTY.equals(getNavigationType()))
        {
            switch (IntentUtils.getTransitionMode(getIntent()))
            {
                case Modal:
                    break;
                default:
                    toolbar.setNavigationIcon(getNavigationType().getIconRes());
                    break;
            }
        }
        setSupportActionBar(toolbar);
    }

    /**
     * Returning true without calling super consumes the event, so no view receives it while
     * touchBlocked holds.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return touchBlocked || super.dispatchTouchEvent(ev);
    }

    public void clearPendingRequests()
    {
        requestManager.cancelAll();
    }

    /**
     * Does nothing when no view has focus. Otherwise it drops focus and closes the soft keyboard
     * using that view's window token.
     */
    public void hideKeyboard()
    {
        View focusedView = getCurrentFocus();
        if (focusedView != null)
        {
            focusedView.clearFocus();
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back is ignored entirely while a WINDOW overlay blocks the screen.
        if (overlayBlocking)
        {
            return;
        }
        // The default back action runs when exitArmed is set or the back stack is non-empty. Otherwise the
        // first press only arms exit and shows a toast.
        if (exitArmed || getSupportFragmentManager().getBackStackEntryCount() != 0)
        {
            super.onBackPressed();
            // Plays the reverse of the slide used in startActivityForResult, unless the screen was
            // opened modally.
            switch (IntentUtils.getTransitionMode(getIntent()))
            {
                case Modal:
                    break;
                default:
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                    break;
            }
        }
        else
        {
            exitArmed = true;
            Toast.makeText(BaseActivity.this, R.string.double_press_toexit_app, Toast.LENGTH_SHORT).show();
            // The Handler is created on the UI thread that calls onBackPressed. After 2000 ms it
            // disarms exit again.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    exitArmed = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Every subclass is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Clears the SessionManager cache each time a screen is created, unless the subclass opts
        // out.
        if (shouldClearCache())
        {
            SessionManager.getInstance(this).getCache().clear();
        }
        // A recreated screen still knows the file the camera writes to.
        if (savedInstanceState != null)
        {
            photoPath = savedInstanceState.getString("photoPath");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate; both use the key photoPath.
        outState.putString("photoPath", photoPath);
    }

    @Override
    protected void onDestroy()
    {
        // A destroyed screen's answers would reach fragments that are no longer attached.
        clearPendingRequests();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The toolbar's navigation icon arrives as android.R.id.home. It goes through the same
            // back logic, including the overlay block and the double-press exit.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * Finds the fragment on top of the back stack by the name of the last entry. addFragment uses
     * the class name as both tag and entry name, so the lookup matches. Precondition: at least one
     * back stack entry, since index entryCount - 1 is read.
     */
    protected Fragment getCurrentFragment()
    {
        int entryCount = getSupportFragmentManager().getBackStackEntryCount();
        int lastIndex = entryCount - 1;
        String lastTag = getSupportFragmentManager().getBackStackEntryAt(lastIndex).getName();
        return getSupportFragmentManager().findFragmentByTag(lastTag);
    }

    /**
     * The default is a back arrow; override to show home or no icon.
     */
    public NavigationType getNavigationType() {
        return NavigationType.BACK;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Delegates with null params, which the two-argument form replaces with MATCH_PARENT
     * RelativeLayout params.
     */
    @Override
    public void setContentView(View view)
    {
        setContentView(view, null);
    }

    /**
     * Sets the framework title and, if a shared title view exists, copies the text into it.
     */
    @Override
    public void setTitle(CharSequence title)
    {
        super.setTitle(title);
        if (titleView != null)
        {
            titleView.setText(title);
        }
    }

    /**
     * Slides the new screen in from the right unless its intent is modal.
     * overridePendingTransition has to come right after the start call to take effect.
     */
    @Override
    public void startActivityForResult(Intent intent,int requestCode, Bundle bundle)
    {
        super.startActivityForResult(intent,requestCode,bundle);
        switch (IntentUtils.getTransitionMode(intent))
        {
            case Modal:
                break;
            default:
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
        }
    }

    /**
     * Shows text in an overlay already present in the container; a null container means the
     * content layout. Nothing happens if no overlay is there, so showOverlay must come first.
     */
    public void setOverlayMessage(String message, ViewGroup container)
    {
        if (container == null)
        {
            container = (RelativeLayout) findViewById(R.id.content_layout);
        }

        if (container.findViewWithTag("PROCESS_OVERLAY") == null)
        {
            return;
        }

        DelayedProgressOverlay overLay = (DelayedProgressOverlay) container.findViewWithTag("PROCESS_OVERLAY");
        overLay.showMessage(message);

    }

    /**
     * Inflating with the container as parent but attachToRoot false gives the view RelativeLayout
     * params, which is why the cast below works. The BELOW rule keeps the content out from under
     * the toolbar.
     */
    @Override
    public void setContentView(int layoutResID)
    {
        RelativeLayout container = createContentLayout();
        View view = getLayoutInflater().inflate(layoutResID, container, false);
        if (hasToolbar())
        {
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            relativeParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
        }
        container.addView(view);
    }

    /**
     * Params that are not RelativeLayout params are replaced by MATCH_PARENT on both axes. Unlike
     * the int form, this adds no BELOW rule, so the view can sit under the toolbar.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        RelativeLayout container = createContentLayout();
        params = (params instanceof RelativeLayout.LayoutParams ? params : new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        container.addView(view, params);
    }

    /**
     * Places the overlay over the activity's content layout.
     */
    public void showOverlay(OverlayType overlayType)
    {
        ViewGroup container = (RelativeLayout) findViewById(R.id.content_layout);
        showOverlay(overlayType, container);
    }

    /**
     * Reuses the overlay tagged PROCESS_OVERLAY if the container has one, and creates it
     * otherwise. An overlay found there already has a parent and is left as it is, so repeated
     * calls neither stack overlays nor change their type. WINDOW also disables the container and
     * blocks back presses until hideOverlay.
     */
    public void showOverlay(OverlayType overlayType, ViewGroup container)
    {
        DelayedProgressOverlay overLay = (DelayedProgressOverlay) container.findViewWithTag("PROCESS_OVERLAY");
        if (overLay == null)
        {
            overLay = new DelayedProgressOverlay(this);
            overLay.setTag("PROCESS_OVERLAY");
        }
        if (overLay.getParent() != null)
        {
            return;
        }
        ViewGroup.LayoutParams layoutParams = createOverlayLayoutParams(overlayType);
        overLay.setLayoutParams(layoutParams);
        container.addView(overLay);
        if (overlayType == OverlayType.WINDOW)
        {
            container.setEnabled(false);
            overlayBlocking = true;
        }
        overLay.show(overlayType);
    }

    /**
     * A null container means the content layout. This removes the overlay and lifts every block
     * showOverlay set, including touchBlocked from a WINDOW overlay. When no overlay is found it
     * returns early and leaves those flags as they are.
     */
    public void hideOverlay(ViewGroup container)
    {
        if(container == null)
        {
            container = (RelativeLayout) findViewById(R.id.content_layout);
        }

        View overLay = container.findViewWithTag("PROCESS_OVERLAY");
        if (overLay == null)
        {
            return;
        }
        container.removeView(overLay);
        container.setEnabled(true);
        overlayBlocking = false;
        touchBlocked = false;
    }

    /**
     * Resolves a content Uri to a file path by reading the MediaStore DATA column of the first
     * row.
     */
    public String getRealPathFromUri(Uri contentUri)
    {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        startManagingCursor(cursor);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Creates an empty, uniquely named file in the app's external pictures folder. The name is
     * JPEG_, then the local time as yyyyMMdd_HHmmss, an underscore, a random part from
     * createTempFile, and .jpg. With hasPath set, the path is stored in photoPath so it survives
     * recreation.
     */
    public File createImageFile(boolean hasPath) throws IOException
    {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File image = File.createTempFile(imageFileName,".jpg",getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        if(hasPath)
        {
            photoPath = image.getAbsolutePath();
        }
        return image;
    }

    /**
     * The class name serves as both tag and back stack name, so each class has at most one entry.
     * If an entry with that name exists, everything above it is popped and it becomes current
     * again. If a fragment with that tag exists but is not on the stack, nothing happens.
     */
    protected void addFragment(Fragment fragment, int containerId)
    {
        String newFragmentTag = fragment.getClass().getName();
        FragmentManager fragmentManager = getSupportFragmentManager();

        boolean fragmentPopped = fragmentManager.popBackStackImmediate(newFragmentTag, 0);
        if (!fragmentPopped && fragmentManager.findFragmentByTag(newFragmentTag) == null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            ft.replace(containerId, fragment, newFragmentTag);
            ft.addToBackStack(newFragmentTag);
            ft.commit();
        }
    }

    /**
     * A builder class for executing a request.
     */
    public final class RequestBuilder<K> {
        private final String path;
        private final Class<K> responseClass;
        private Map<String, String> params;
        private ApiMarker apiMarker;
        private ApiCallbacks.ResponseCallback<K> responseCallback;
        private ApiCallbacks.ErrorCallback errorCallback;
        private ViewGroup container;
        /**
         * Defaults are a CONTENT overlay and caching on. Params, marker, callbacks and container
         * stay null unless set.
         */
        private OverlayType overlayType = OverlayType.CONTENT;
        private boolean shouldCache = true;


        /**
         * Inner and non-static, so each builder sends through its own activity's requestManager.
         * Inside a subclass, create one as new RequestBuilder<>(path, Type.class).
         */
        public RequestBuilder(String path, Class<K> responseClass) {
            this.path = path;
            this.responseClass = responseClass;
        }

        public RequestBuilder<K> setOverlayType(OverlayType overlayType)
        {
            this.overlayType = overlayType;
            return this;
        }

        /**
         * Builds a RequestContext without an explicit HTTP method, unlike get; a null container is
         * passed through unchanged.
         */
        public void post()
        {
            RequestContext context = new RequestContext(path, apiMarker, params, overlayType, shouldCache);
            context.setContainer(container);
            requestManager.execute(context, responseClass, responseCallback, errorCallback);
        }

        public RequestBuilder<K> setApiMarker(ApiMarker apiMarker) {
            this.apiMarker = apiMarker;
            return this;
        }

        public RequestBuilder<K> setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public RequestBuilder<K> setCache(boolean shouldCache)
        {
            this.shouldCache = shouldCache;
            return this;
        }

        public RequestBuilder<K> setResponseCallback(ApiCallbacks.ResponseCallback<K> callback) {
            this.responseCallback = callback;
            return this;
        }

        public RequestBuilder<K> setErrorCallback(ApiCallbacks.ErrorCallback callback)
        {
            this.errorCallback = callback;
            return this;
        }

        public RequestBuilder<K> setContainer(ViewGroup container)
        {
            this.container = container;
            return this;
        }

        /**
         * Same as post, but passes HttpMethod.GET to the RequestContext.
         */
        public void get()
        {
            RequestContext context = new RequestContext(path, apiMarker, params, HttpMethod.GET, overlayType, shouldCache);
            context.setContainer(container);
            requestManager.execute(context, responseClass, responseCallback, errorCallback);
        }
    }
}
