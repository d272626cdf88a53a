/*
 * Runs the signed-in home screen: a navigation drawer whose items depend on the user's right
 * codes, a fragment container, and a SignalR chat hub connection. onCreate reads the stored user
 * and token, finds the views, sets menu visibility and listeners, then calls connectChatHub, which
 * creates a connection and proxy, registers server push handlers and starts. The static request
 * methods let chat fragments call the hub through the shared proxy. Their answers arrive later
 * through the push handlers, which find the fragment on top and either update it or push a new
 * one. Static conversation fields hold the current peer, so that requests and replies refer to the
 * same user. The lifecycle methods log out and stop the hub, onResume starts it again, and the
 * closed handler rebuilds it while reconnectEnabled is true.
 */
package cyriro.com.tr.audi.home.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.base.ApiCallbacks;
import app.base.BaseActivity;
import app.base.OverlayType;
import app.util.GsonFactory;
import app.auth.CurrentUser;
import app.auth.MenuPermission;
import app.social.model.content.UserProfile;
import app.account.fragments.BirthdayFragment;
import app.account.fragments.ChatFragment;
import app.account.fragments.ConversationFragment;
import app.account.fragments.EventListFragment;
import app.account.fragments.NewConversationFragment;
import app.account.fragments.ProfileFragment;
import app.account.fragments.SalesReportPagerFragment;
import app.account.fragments.SalesReportTabFragment;
import app.account.fragments.EducationCategoriesFragment;
import app.account.fragments.SurveysFragment;
import app.account.fragments.TeammatesFragment;
import app.social.model.ChatUser;
import app.social.model.ConversationList;
import app.social.model.ConversationSummary;
import app.feed.ui.HomeFragment;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import cyriro.com.tr.audi.common.SessionManager;
import cyriro.com.tr.audi.components.imageviews.RoundedImageView;
import cyriro.com.tr.audi.components.textviews.BaseTextView;
import cyriro.com.tr.audiinttranet.R;


import microsoft.aspnet.signalr.client.Action;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler1;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler4;
import microsoft.aspnet.signalr.client.transport.AutomaticTransport;
import microsoft.aspnet.signalr.client.transport.ClientTransport;
import microsoft.aspnet.signalr.client.transport.LongPollingTransport;

/**
 * Relies on BaseActivity for getToolbar, addFragment, getCurrentFragment and cancelNotifications,
 * and every addFragment call here targets home_fragment_container.
 */
public class SecureHomeActivity extends BaseActivity {

    /**
     * Toolbar views are kept in static fields so fragments can show, hide or update them; onCreate
     * assigns them and they keep pointing at this activity's views.
     */
    public static ImageView toolbarNewChatButton;
    /**
     * Peer of the open conversation, set by loadConversationMessages and openConversation.
     * sendPrivateMessage and markCurrentContentRead read it, and the incoming message handler uses
     * it to decide whether a message belongs to the visible thread.
     */
    public static int conversationUserId;
    /**
     * Holds the session token, not a display name, because onCreate assigns the token here; it is
     * the identity argument of every hub invocation.
     */
    public static String currentUsername;
    /**
     * Id of the signed-in user, taken from the stored CurrentUser in onCreate.
     */
    public static int currentUserId;
    public static RoundedImageView toolbarOtherProfilePic;
    /**
     * Only openConversation sets the name and title; they are passed into a new
     * ConversationFragment when a conversations reply finds no such fragment on screen.
     */
    public static String conversationUserName;
    public static String conversationUserTitle;
    public static ImageView toolbarProfilePic;
    public static RelativeLayout unreadMessageBadge;

    /**
     * Static so that fragments can use the static hub methods. It is assigned in
     * connectChatHub, so every static method here requires onCreate to have run; before that,
     * hubProxy is null.
     */
    private static HubProxy hubProxy;

    /**
     * connectChatHub chooses the transport from the Wi-Fi state and replaces it on each rebuild.
     */
    private ClientTransport transport;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private LinearLayout hamburgerMenuButton;
    private BaseTextView unreadMessageCountText;
    private RoundedImageView menuProfilePic;
    private BaseTextView menuUserName;
    private ImageView menuCancelButton;
    /**
     * Parsed from the session's user JSON in onCreate. setupDrawer reads its full name, and the
     * menu logic reads its rights and dealer type.
     */
    private CurrentUser currentUserInfo;
    private RelativeLayout messagesMenuItem;
    private RelativeLayout activitiesMenuItem;
    private RelativeLayout salesMenuItem;
    private RelativeLayout surveyMenuItem;
    private RelativeLayout teammatesMenuItem;
    private RelativeLayout birthdayMenuItem;
    private RelativeLayout salesTotalMenuItem;
    private RelativeLayout coursesMenuItem;
    private LinearLayout exitMenuItem;
    private ImageView menuLogo;
    /**
     * Each connectChatHub call replaces this, so the lifecycle methods act on the newest
     * connection.
     */
    HubConnection hubConnection;

    /**
     * Used only to parse the stored user JSON into CurrentUser.
     */
    private final Gson gson = GsonFactory.createGson();
    /**
     * Gates the closed handler: true lets a closed connection rebuild itself. The lifecycle
     * methods set it false before stopping, and onResume sets it true again.
     */
    private boolean reconnectEnabled = true;

    // Marks the open conversation as read, then refreshes the unread message count
    public static void markCurrentContentRead() {
        // Uses the static currentUsername and conversationUserId, so it marks the conversation last
        // opened through loadConversationMessages or openConversation. The count is re-requested
        // only after the server acknowledges the call.
        hubProxy.invoke("Call_SetReadCurrentContentUser", currentUsername, conversationUserId).done(new Action<Void>() {

            @Override
            public void run(Void aVoid) {
                Log.v("SIGNALR", "Call decrease unread message count Succeed");
                requestUnreadCount(currentUsername);
            }
        }).onError(new ErrorCallback() {

            @Override
            public void onError(Throwable error) {
                Log.v("SIGNALR", "Call decrease unread message count Failed");
            }
        });


    }

    /**
     * Must run after onCreate has assigned menuCancelButton, hamburgerMenuButton,
     * toolbarProfilePic and currentUserInfo, because this method uses them without looking them
     * up; if any is still null, the first setOnClickListener or getFullName call throws.
     */
    private void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        menuProfilePic = (RoundedImageView) findViewById(R.id.menu_profile_pic);
        menuUserName = (BaseTextView) findViewById(R.id.menu_user_name);

        // The cancel button and the hamburger button both toggle the drawer, so the same tap
        // closes it when it is open and opens it when it is closed.
        menuCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (drawerLayout.isDrawerOpen(Gravity.START)) drawerLayout.closeDrawer(Gravity.START);
                else drawerLayout.openDrawer(Gravity.START);
            }
        });
        menuUserName.setText(currentUserInfo.getFullName());

        hamburgerMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(Gravity.START)) drawerLayout.closeDrawer(Gravity.START);
                else drawerLayout.openDrawer(Gravity.START);
            }
        });


        // The toolbar picture never opens the drawer: it closes the drawer if it is open, then
        // pushes the profile screen.
        toolbarProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(Gravity.START)) drawerLayout.closeDrawer(Gravity.START);
                addFragment(ProfileFragment.newInstance(), R.id.home_fragment_container);
            }
        });

        // The common OK and Cancel strings serve as the toggle's open and close descriptions, and
        // the toggle links the drawer to the toolbar's navigation control.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, getToolbar(),
                R.string.common_button_ok, R.string.common_button_cancel) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // slideOffset reaches 1 only when the drawer is fully open, so the profile is
                // fetched again on each full opening rather than on every slide step.
                if (slideOffset == 1) {
                    RequestBuilder<UserProfile> requestBuilder = new RequestBuilder<>(
                            "UserProfile/GetUserProfile", UserProfile.class);

                    // With no overlay, the fetch runs without blocking the open drawer.
                    requestBuilder.setOverlayType(OverlayType.NONE);

                    requestBuilder.setResponseCallback(new ApiCallbacks.ResponseCallback<UserProfile>() {
                        @Override
                        public void onResponse(UserProfile profile) {
                            if (profile != null) {
                                // The profile id is saved as the dealer key whenever a profile
                                // comes back, even one without a photo.
                                SessionManager.getInstance(getApplicationContext()).saveDealerKey(Integer.toString(profile.getId()));
                            }

                            if (profile != null && profile.getPhotoUrl() != null) {
                                RequestCreator requestCreator = Picasso.with(menuProfilePic.getContext())
                                        .load(profile.getPhotoUrl());
                                // The placeholder shows while the photo downloads and stays if the
                                // download fails.
                                requestCreator.placeholder(R.drawable.icon_defaultprofile);
                                requestCreator.into(menuProfilePic);
                            }
                        }
                    });

                    requestBuilder.get();
                }
            }
        };

        // Registering the toggle as the listener is what makes onDrawerSlide and the open and
        // close callbacks fire.
        drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * Asks the server for the list of past conversations. The list comes back later through the
     * getOldMessagingUserList handler, which either refreshes an open ChatFragment or pushes a new
     * one, so this call alone is enough to open the messages screen.
     */
    public static void requestOldMessages() {

        hubProxy.invoke("call_OldMessagingUserList", currentUsername).done(new Action<Void>() {
            @Override
            public void run(Void aVoid) {
                Log.v("SignalR", "Get All Message Call SUCCEED");
            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                Log.v("SignalR", " Call Get All Message FAILED");
            }
        });
    }

    /**
     * Each item pushes its screen onto home_fragment_container and closes the drawer; hidden items
     * keep their listeners but cannot be tapped.
     */
    private void setupMenuListeners() {
        messagesMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No fragment is opened here: the screen appears when the server's list reply
                // reaches the getOldMessagingUserList handler.
                requestOldMessages();
                drawerLayout.closeDrawer(Gravity.START);
            }
        });

        activitiesMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFragment(EventListFragment.newInstance(), R.id.home_fragment_container);
                drawerLayout.closeDrawer(Gravity.START);
            }
        });

        salesMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFragment(SalesReportPagerFragment.newInstance(), R.id.home_fragment_container);
                drawerLayout.closeDrawer(Gravity.START);
            }
        });

        salesTotalMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addFragment(SalesReportTabFragment.newInstance(), R.id.home_fragment_container);
                drawerLayout.closeDrawer(Gravity.START);
            }
        });

        surveyMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFragment(SurveysFragment.newInstance(), R.id.home_fragment_container);
                drawerLayout.closeDrawer(Gravity.START);
            }
        });

        coursesMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addFragment(EducationCategoriesFragment.newInstance(), R.id.home_fragment_container);
                drawerLayout.closeDrawer(Gravity.START);
            }
        });

        teammatesMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFragment(TeammatesFragment.newInstance(), R.id.home_fragment_container);
                drawerLayout.closeDrawer(Gravity.START);
            }
        });

        birthdayMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFragment(BirthdayFragment.newInstance(), R.id.home_fragment_container);
                drawerLayout.closeDrawer(Gravity.START);
            }
        });

        menuLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFragment(HomeFragment.newInstance(), R.id.home_fragment_container);
                drawerLayout.closeDrawer(Gravity.START);
            }
        });


        exitMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exit asks for confirmation first, and only the positive button signs the user
                // out.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(SecureHomeActivity.this);

                // Setting Dialog Title
                alertDialog.setTitle("Uyarı");

                // Setting Dialog Message
                alertDialog.setMessage("Uygulamadan çıkış yapmak istediğinize emin misiniz?");

                // Setting Pozitive Button
                alertDialog.setPositiveButton("EVET", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Toast.makeText(SecureHomeActivity.this, "Çıkış Yaptınız", Toast.LENGTH_SHORT)
                                .show();

                        // Clearing the stored token ends the session for the next launch.
                        SessionManager.getInstance(getApplicationContext()).saveToken("");

                        Intent intent = new Intent(SecureHomeActivity.this, NonSecureHomeActivity.class);
                        // NEW_TASK together with CLEAR_TASK removes this activity and everything
                        // under it from the task, so Back cannot return to the signed-in screen;
                        // finishing this activity runs onStop and onDestroy, which log out of the
                        // hub and stop it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                });

                // Setting Nagative Button
                alertDialog.setNegativeButton("HAYIR", new DialogInterface.OnClickListener() {
                    // With an empty listener the dialog just closes and the user stays signed in.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                alertDialog.setIcon(android.R.drawable.ic_dialog_alert);

                alertDialog.show();


            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below.
        setContentView(R.layout.layout_activity_home);

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
        config.imageDownloader(new BaseImageDownloader(this));

        ImageLoaderConfiguration cachedImageConfig = config.build();

        // Configures the global ImageLoader singleton with the default downloader before any
        // fragment loads images through it.
        ImageLoader.getInstance().init(cachedImageConfig);

        // Toolbar widgets are looked up on getToolbar rather than on the activity root.
        hamburgerMenuButton = (LinearLayout) getToolbar().findViewById(R.id.toolbar_hamburger_menu);
        toolbarProfilePic = (ImageView) getToolbar().findViewById(R.id.toolbar_profilepic);
        unreadMessageBadge = (RelativeLayout) getToolbar().findViewById(R.id.unread_message_count_badge);
        unreadMessageCountText = (BaseTextView) getToolbar().findViewById(R.id.unread_message_count_badge_number);
        toolbarOtherProfilePic = (RoundedImageView) getToolbar().findViewById(R.id.toolbar_other_profilepic);
        toolbarNewChatButton = (ImageView) getToolbar().findViewById(R.id.toolbar_new_chat_conversation);
        // The new-chat button pushes the new-conversation screen, and fragments show or hide it
        // through the static field.
        toolbarNewChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFragment(NewConversationFragment.newInstance(), R.id.home_fragment_container);
            }
        });

        messagesMenuItem = (RelativeLayout) findViewById(R.id.menu_messages);
        activitiesMenuItem = (RelativeLayout) findViewById(R.id.menu_activities);
        salesMenuItem = (RelativeLayout) findViewById(R.id.menu_sales);
        surveyMenuItem = (RelativeLayout) findViewById(R.id.menu_survey);
        teammatesMenuItem = (RelativeLayout) findViewById(R.id.menu_teammates);
        birthdayMenuItem = (RelativeLayout) findViewById(R.id.menu_birthday);
        salesTotalMenuItem = (RelativeLayout) findViewById(R.id.menu_sales_total);
        coursesMenuItem = (RelativeLayout) findViewById(R.id.menu_courses);
        menuLogo = (ImageView) findViewById(R.id.menu_logo);

        // These two must be assigned before setupDrawer, which wires their listeners.
        menuCancelButton = (ImageView) findViewById(R.id.menu_cancel);
        exitMenuItem = (LinearLayout) findViewById(R.id.exit);

        getSupportActionBar().setDisplayShowTitleEnabled(false);


        // Hides the ToolBar back button
        getToolbar().setNavigationIcon(null);

        String userJson = SessionManager.getInstance(this).getUser();
        final String token = SessionManager.getInstance(this).getToken();
        // init and refresh run before getId and the rights loop read the parsed user.
        currentUserInfo = gson.fromJson(userJson, CurrentUser.class);
        currentUserInfo.init();
        currentUserInfo.refresh();
        currentUserId = currentUserInfo.getId();
        // The token, not a name, becomes the hub identity.
        currentUsername = token;

        // Each flag becomes true if any right code matches exactly, so the order of rights and any
        // duplicates make no difference.
        boolean sat = false, paz = false, ssh = false;

        for (MenuPermission permission : currentUserInfo.getUserRights()) {
            if (permission.getRightCode().contentEquals("SAT"))
                sat = true;
            if (permission.getRightCode().contentEquals("SSH"))
                ssh = true;
            if (permission.getRightCode().contentEquals("PAZ")) {
                paz = true;
            }
        }

        // Both sales items start hidden. The code below shows at most one of them, and only for
        // SAT users with a non-null dealer type.
        salesTotalMenuItem.setVisibility(View.GONE);
        salesMenuItem.setVisibility(View.GONE);

        // With none of the three codes, courses, survey and birthday are hidden as well, leaving
        // messages, activities and teammates, which are never hidden here.
        if (!(sat || paz || ssh)) {
            coursesMenuItem.setVisibility(View.GONE);
            surveyMenuItem.setVisibility(View.GONE);
            birthdayMenuItem.setVisibility(View.GONE);
        } else {
            // The lowercased dealer type chooses between the two sales screens: without "dos" the
            // sales report is shown, with it the sales total. For example, rights SAT with dealer
            // type "ABC-DOS" show only the sales total item, while SAT with a null dealer type
            // shows neither.
            if (sat && currentUserInfo.getDealerType() != null && !currentUserInfo.getDealerType().toLowerCase().contains("dos")) {
                salesMenuItem.setVisibility(View.VISIBLE);
                salesTotalMenuItem.setVisibility(View.GONE);
            } else if (sat && currentUserInfo.getDealerType() != null && currentUserInfo.getDealerType().toLowerCase().contains("dos")) {
                salesMenuItem.setVisibility(View.GONE);
                salesTotalMenuItem.setVisibility(View.VISIBLE);
            }

            // SAT or SSH shows courses and survey. For example, rights {PAZ} alone hide both and,
            // below, show birthday; rights {SAT, PAZ} show courses, survey and birthday.
            if (ssh || sat) {
                coursesMenuItem.setVisibility(View.VISIBLE);
                surveyMenuItem.setVisibility(View.VISIBLE);
            } else if (paz) {
                coursesMenuItem.setVisibility(View.GONE);
                surveyMenuItem.setVisibility(View.GONE);
            }

            // Birthday depends on PAZ alone.
            if (paz) {
                birthdayMenuItem.setVisibility(View.VISIBLE);
            } else {
                birthdayMenuItem.setVisibility(View.GONE);
            }
        }
        // The drawer and listeners are set up only after visibility is decided and after every
        // view and currentUserInfo is assigned.
        setupDrawer();
        setupMenuListeners();

        // Show the home fragment, unless the fragment manager has restored the screens
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.home_fragment_container, HomeFragment.newInstance());
            transaction.commit();
        }


        // The Android platform component is loaded before connectChatHub creates the
        // HubConnection.
        Platform.loadPlatformComponent(new AndroidPlatformComponent());

        // The hub starts last, so its handlers find the views and the user data ready.
        connectChatHub();
    }

    @Override
    public void onDestroy() {
        // All steps share one try, so any exception, for example from a connection that is already
        // stopped, is printed and super.onDestroy still runs.
        try {
            reconnectEnabled = false;
            logOutSignalR(currentUsername);
            // The flag was cleared above, so this stop does not make the closed handler rebuild
            // the connection.
            hubConnection.stop();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        try {
            // The returned id is not used. If any step in the try throws, the later steps are
            // skipped, but super.onPause still runs.
            hubConnection.getConnectionId();
            reconnectEnabled = false;
            logOutSignalR(currentUsername);
            hubConnection.stop();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            // Set before start, so a later close of this connection rebuilds it again.
            reconnectEnabled = true;

            // Restarts the connection that connectChatHub built. When it connects, the connected
            // handler logs in again and refreshes the unread count and any open chat screen.
            hubConnection.start();

            // Clears pending notifications, since the app is now in the foreground.
            BaseActivity.cancelNotifications(this);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        try {
            // Same teardown as onPause, except that logout is issued before the flag is cleared;
            // both still come before stop.
            hubConnection.getConnectionId();
            logOutSignalR(currentUsername);
            reconnectEnabled = false;
            hubConnection.stop();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Builds a new connection and proxy on each call: once from onCreate, and again from the
     * closed handler. Handlers are registered on the new proxy before the start at the end, so
     * every server push this screen handles has a handler; the old connection is not reused.
     */
    public void connectChatHub() {
        // The hub address can be overridden with the chat.url system property.
        String serverUrl = System.getProperty("chat.url", "https://chathub.example/signalr");
        hubConnection = new HubConnection(serverUrl);
        // The static proxy is replaced here, so the static request methods always go through the
        // latest connection.
        hubProxy = hubConnection.createHubProxy("dMobileChatHub");

        // Runs each time this connection comes up, including the restart in onResume.
        hubConnection.connected(new Runnable() {
            @Override
            public void run() {
                // Logs in with the token. Only after the server confirms does the client ask for
                // the unread count and reload the visible chat screen.
                hubProxy.invoke("loginSignalR", currentUsername).done(new Action<Void>() {
                    @Override
                    public void run(Void aVoid) {

                        requestUnreadCount(currentUsername);
                        // With an empty back stack the connected handler refreshes no chat screen,
                        // even one that the tag lookup in the push handlers would find.
                        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            Fragment currentFragment = getCurrentFragment();
                            if (currentFragment instanceof ConversationFragment) {
                                // Reloads the open thread with the stored peer id, so a reconnect
                                // does not leave a stale conversation on screen.
                                loadConversationMessages(conversationUserId);
                            }
                            if (currentFragment instanceof ChatFragment) {
                                requestOldMessages();
                            }

                        }


                    }
                }).onError(new ErrorCallback() {
                    @Override
                    public void onError(Throwable throwable) {
                        Log.v("SignalR", "Can not connect to chat hub");
                    }
                });
            }
        });

        // The server pushes each private message with sender, receiver, text and date, and the
        // four class arguments tell the client how to deserialize them.
        hubProxy.on("takePrivateMessage", new SubscriptionHandler4<ChatUser, ChatUser, String, String>() {
            @Override
            public void run(final ChatUser sender, ChatUser receiver, final String message, final String messageDate) {
                try {
                    // A notification sound plays for every incoming message; if the ringtone
                    // lookup or playback fails, the error is printed and the message is still
                    // handled.
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                    r.play();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                Fragment currentFragment;

                // All three reply handlers use this lookup: the top back-stack entry if there is
                // one, otherwise a tag search. A fragment of another type falls through to the
                // last branch.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    currentFragment = getCurrentFragment();
                } else {
                    // When the count is zero, the fragment is looked up by its class-name tag
                    // (the tag addFragment uses) instead.
                    currentFragment = getSupportFragmentManager().findFragmentByTag(ConversationFragment.class.getName());

                }
                // Fragment and view calls are posted with runOnUiThread so they run on the main
                // thread.
                if (currentFragment instanceof ConversationFragment) {

                    final ConversationFragment conversationFragment = (ConversationFragment) currentFragment;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Example: with peer 42 open, a message from 42 is appended to the
                            // thread, while a message from 17 only refreshes the unread badge.
                            if (sender.getUserId() == conversationUserId) {
                                conversationFragment.addIncomingMessage(message, messageDate);
                            } else {
                                requestUnreadCount(currentUsername);
                            }
                        }
                    });
                } else if (currentFragment instanceof ChatFragment) {
                    // On the conversation list, both the list and the badge are refreshed.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            requestOldMessages();
                            requestUnreadCount(currentUsername);
                        }
                    });
                } else {
                    // On any other screen only the badge is refreshed.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            requestUnreadCount(currentUsername);
                        }
                    });
                }
            }
        }, ChatUser.class, ChatUser.class, String.class, String.class);

        // The server's answer to requestUnreadCount, including the follow-up call in
        // markCurrentContentRead; it carries the total unread count.
        hubProxy.on("getUnReadUserMessageCount", new SubscriptionHandler1<Integer>() {
            @Override
            public void run(final Integer unReadUserMessageCount) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: a count of 3 shows the badge with "3", and 0 hides it; the old
                        // number stays in the text view until the next positive count.
                        if (unReadUserMessageCount > 0) {
                            unreadMessageBadge.setVisibility(View.VISIBLE);
                            unreadMessageCountText.setText(unReadUserMessageCount.toString());
                        } else {
                            unreadMessageBadge.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }, Integer.class);


        // The answer to requestOldMessages: an array of conversation summaries.
        hubProxy.on("getOldMessagingUserList", new SubscriptionHandler1<ConversationSummary[]>() {
            @Override
            public void run(final ConversationSummary[] conversationSummaries) {
                Fragment currentFragment;

                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    currentFragment = getCurrentFragment();
                } else {
                    currentFragment = getSupportFragmentManager().findFragmentByTag(ChatFragment.class.getName());

                }
                // Updates the list in place when it is showing; otherwise it opens a new list
                // screen with the data, which is how the drawer's messages item ends up showing
                // the list.
                if (currentFragment instanceof ChatFragment) {
                    final ChatFragment chatFragment = (ChatFragment) currentFragment;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            chatFragment.setChats(conversationSummaries);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addFragment(ChatFragment.newInstance(conversationSummaries), R.id.home_fragment_container);
                            drawerLayout.closeDrawer(Gravity.START);
                        }
                    });
                }
            }
        }, ConversationSummary[].class);

        // The answer to loadConversationMessages and openConversation.
        hubProxy.on("getLastUserMessageConversations", new SubscriptionHandler1<ConversationList>() {
            @Override
            public void run(final ConversationList conversations) {
                Fragment currentFragment;

                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    currentFragment = getCurrentFragment();
                } else {
                    currentFragment = getSupportFragmentManager().findFragmentByTag(ConversationFragment.class.getName());

                }

                if (currentFragment instanceof ConversationFragment) {
                    final ConversationFragment conversationFragment = (ConversationFragment) currentFragment;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // After the thread is filled, the conversation is marked read, which
                            // in turn refreshes the badge once the server confirms.
                            conversationFragment.setConversation(conversations);

                            markCurrentContentRead();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Uses the name and title stored by openConversation; after
                            // loadConversationMessages alone they still hold whatever was stored
                            // last.
                            addFragment(ConversationFragment.newInstance(conversations, conversationUserName, conversationUserTitle), R.id.home_fragment_container);
                        }
                    });

                }
            }
        }, ConversationList.class);


        // Reconnects whenever the connection closes while the screen is active
        hubConnection.closed(new Runnable() {
            @Override
            public void run() {
                // The closed handler rebuilds everything only while reconnectEnabled is true.
                // connectChatHub then makes a fresh HubConnection and HubProxy, re-registers
                // every handler and starts again. The lifecycle methods clear the flag before
                // stopping so that their own stop does not trigger a rebuild.
                if (reconnectEnabled) {
                    connectChatHub();
                }
            }
        });


        // The network check runs on every rebuild, so a reconnect can switch the transport.
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Long polling is kept when Wi-Fi reports connected; otherwise AutomaticTransport
        // negotiates the transport.

        if (mWifi.isConnected()) {
            transport = new LongPollingTransport(hubConnection.getLogger());
            Log.v("WİFİ", "YEEESSS");
        } else {
            transport = new AutomaticTransport(hubConnection.getLogger());
            Log.v("MOBİLE", "YEEESSS");
        }

        // The start is not awaited: the client connects on its own thread and the connected
        // handler above logs in. Nothing here retries a failed start.
        hubConnection.start(transport);
    }

    /**
     * Tells the server this client is leaving and is called before each stop; the outcome is only
     * logged.
     */
    private void logOutSignalR(String currentUsername) {

        hubProxy.invoke("LogOutSignalR", currentUsername).done(new Action<Void>() {
            @Override
            public void run(Void aVoid) {
                Log.v("SIGNALR", "Call disconnected Succeed");
            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                Log.v("SIGNALR", "Call disconnected Failed");
            }
        });


    }

    /**
     * Only sends the request: the count itself comes back through the getUnReadUserMessageCount
     * handler, which updates the toolbar badge. The parameter shadows the static field, but every
     * caller here passes that same field.
     */
    public static void requestUnreadCount(String currentUsername) {

        hubProxy.invoke("Call_GetUnReadUserMessageCount", currentUsername).done(new Action<Void>() {
            @Override
            public void run(Void aVoid) {
                Log.v("SIGNALR", "Call UnreadMessageCount Succeed");

            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                Log.v("SIGNALR", "Call UnreadMessageCount Failed");
            }
        });
    }


    /**
     * conversationUserId is set before the invoke, so the reply handler and later sendPrivateMessage
     * and markCurrentContentRead calls all target this user. The result arrives via the
     * getLastUserMessageConversations handler, not in done().
     */
    public static void loadConversationMessages(int userId) {

        conversationUserId = userId;

        // Sends both the token and the peer id.
        hubProxy.invoke("Call_GetLastUserMessageConversations", currentUsername, userId).done(new Action<Void>() {

            @Override
            public void run(Void aVoid) {
                Log.v("SignalR", "invoke all messages with a specific person succeed");
            }
        }).onError(new ErrorCallback() {

            @Override
            public void onError(Throwable error) {
                Log.v("SignalR", "NO invoke all messages with a specific person");
            }

        });
    }

    /**
     * Makes the same server call as loadConversationMessages, but also stores the name and title,
     * which the reply handler needs when it must create a new ConversationFragment.
     */
    public static void openConversation(int userId, String userName, String userTitle) {

        conversationUserName = userName;
        conversationUserId = userId;
        conversationUserTitle = userTitle;

        hubProxy.invoke("Call_GetLastUserMessageConversations", currentUsername, userId).done(new Action<Void>() {

            @Override
            public void run(Void aVoid) {
                Log.v("SignalR", "invoke all messages with a specific person succeed");
            }
        }).onError(new ErrorCallback() {

            @Override
            public void onError(Throwable error) {
                Log.v("SignalR", "NO invoke all messages with a specific person");
            }

        });

    }

    /**
     * The message goes to conversationUserId, that is, the conversation most recently opened or loaded.
     */
    public static void sendPrivateMessage(String message) {
        Log.v("SIGNALR", "Send Message Invoked");
        // The message is not added to the screen here; success and failure are only logged, and a
        // failed send is not retried.
        hubProxy.invoke("Call_SendPrivateMessage", currentUsername, conversationUserId, message).done(new Action<Void>() {
            @Override
            public void run(Void aVoid) {
                Log.v("SignalR", "invoke sendMessage Succeed");
            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                Log.v("SignalR", "NO invoke sendMessage Succeed");
            }
        });
    }
}
