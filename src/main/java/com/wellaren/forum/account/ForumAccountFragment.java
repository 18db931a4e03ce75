/*
 * Shows a forum module's account screen as two cardslib cards: one lists the account actions that
 * fit the current sign-in state, and the other lists forum links such as statistics and people.
 * onActivityCreated reads the module id, looks up the shared module state, hides both cards and
 * starts a background load. When the load ends, new cards are built from that state and swapped
 * in, and then the progress bar fades out. Each row carries a string key, and its click listener
 * matches that key to start the related activity with the module id as an extra. The options menu
 * adds a refresh item and a search view that opens a search activity, and signing out clears the
 * stored credentials before running a user refresh that reloads the cards when it succeeds.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.model.forum.ForumModule;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.forum.BaseFragment;
import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorReporter;
import com.wellaren.task.BaseAsyncTask;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.shopping.in.shine.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
	/**
	 * Cast from the activity's application context in onCreate. Every card, menu and task reaches
	 * the config, the forum manager and the preference store through it.
	 */
	protected ApplicationContext	appContext;
	/**
	 * Read from the "ARG_MODULE_ID" argument in onActivityCreated and passed as an extra in every
	 * intent this fragment starts.
	 */
	protected long					moduleId;
	/**
	 * Module state from the forum manager, shared by both cards and both tasks. Sign-out sets its
	 * currentUser to null directly.
	 */
	private ForumModule				forumState;

	/**
	 * Found in the activity's view tree. It stays hidden until the first load ends, and then it is
	 * filled and shown.
	 */
	private CardViewNative			accountCard;
	private CardViewNative			forumCard;

	/**
	 * The most recent load task. The refresh menu item starts a new one only when none exists or
	 * this one has finished.
	 */
	private ForumLoadTask			loadTask;
	/**
	 * Stays null until onCreateOptionsMenu runs. onQueryTextSubmit collapses it after starting a
	 * search.
	 */
	protected MenuItem				searchItem		= null;
	private SearchView				searchView;

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, Android would not call onCreateOptionsMenu, and neither the refresh item
		// nor the search item would appear.
		setHasOptionsMenu(true);

		// This must be set here, because onCreateView runs after onCreate and already reads the
		// theme config through it.
		appContext = (ApplicationContext) this.getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		View v = null;
		// Only the exact string "DARK" picks the dark layout; any other value gives the light one.
		// The same check appears in each theme-dependent method below.
		if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
			v = inflater.inflate(R.layout.forum_account_dark, null);
		} else {
			v = inflater.inflate(R.layout.forum_account_light, null);
		}

		return v;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Bundle.getLong returns 0 when the key is absent, so a missing argument looks up module
		// 0.
		moduleId = this.getArguments().getLong("ARG_MODULE_ID");
		forumState = appContext.forumManager.getModule(moduleId);

		// Both card views are looked up through the activity. This works here because
		// onActivityCreated runs after onCreateView has produced the layout.
		accountCard = (CardViewNative) this.getActivity().findViewById(R.id.card_account);
		// Both cards stay hidden until ForumLoadTask.onPostExecute has built and set them, so no
		// empty card frame is shown during loading.
		accountCard.setVisibility(View.GONE);
		forumCard = (CardViewNative) this.getActivity().findViewById(R.id.card_forum);
		forumCard.setVisibility(View.GONE);

		loadTask = new ForumLoadTask();
		loadTask.execute();
	}

	/**
	 * A card of forum-wide links. ForumLoadTask builds a new one on every load, so its rows follow
	 * the module state at that moment.
	 */
	public final class ForumLinksCard extends CardWithList {
		private List<ListObject> items;

		public ForumLinksCard(final Context context) {
			super(context);
		}

		@Override
		protected final CardHeader initCardHeader() {
			ForumLinksHeader header = new ForumLinksHeader(mContext);
			header.mTitle = getString(R.string.forum);

			return header;
		}

		@Override
		protected final void initCard() {
			a(false);
		}

		@Override
		protected final List<ListObject> initChildren() {
			// Each call starts a new list, so a re-init never keeps rows from an earlier state.
			items = new ArrayList<ListObject>();

			// People appears only when the config is loaded and the module is not restricted, and
			// then only if the people flag is "1" or the user is signed in. For example, with the
			// config loaded, the module not restricted, the flag "0" and no sign-in, the card
			// shows Statistics alone.
			if (forumState.forumConfig != null && !forumState.isRestricted()
					&& ((forumState.forumConfig.peopleFlag != null && forumState.forumConfig.peopleFlag.equals("1"))
							|| forumState.isSignedIn())) {
				ForumLinkItem item = new ForumLinkItem(this);
				item.label = getString(R.string.people);
				item.key = "PEOPLE";
				item.iconId = R.drawable.ic_group_grey600_48dp;
				items.add(item);
			}

			// Statistics is added unconditionally, so this card always has at least one row.
			ForumLinkItem item = new ForumLinkItem(this);
			item.label = getString(R.string.statistics);
			item.key = "STATISTICS";
			item.iconId = R.drawable.ic_view_list_grey600_18dp;
			items.add(item);

			return items;
		}

		@Override
		public final View setupChildView(final ListObject card, final View view) {
			// These views come from the row layout that getChildLayoutId picks for the theme.
			TextView row_label = (TextView) view.findViewById(R.id.row_label);
			TextView row_value = (TextView) view.findViewById(R.id.row_value);
			ImageView row_icon = (ImageView) view.findViewById(R.id.icon);

			ForumLinkItem mainContent = (ForumLinkItem) card;
			row_label.setText(mainContent.label);
			row_value.setText(mainContent.value);
			row_icon.setImageResource(mainContent.iconId);
			// Every icon gets the same fixed ARGB tint (alpha 200 of 255) in both themes.
			row_icon.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}

		@Override
		public final int getChildLayoutId() {
			if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		/**
		 * Row data for the links card. The label and icon drive the row's display, and the key
		 * drives its click.
		 */
		public final class ForumLinkItem extends DefaultListObject {
			public String	label;
			public String	value;
			/**
			 * iconId holds a drawable resource id, and the click handler matches on key.
			 */
			public int		iconId;
			public String	key;

			public ForumLinkItem(final Card parentCard) {
				super(parentCard);

				// Each item attaches its own listener in the constructor. The listener casts the
				// clicked object back to this type, and a key other than STATISTICS or PEOPLE does
				// nothing.
				setOnItemClickListener(new OnItemClickListener() {
					@Override
					public final void onItemClick(final ListObject card) {
						ForumLinkItem mainContent = (ForumLinkItem) card;
						if (mainContent.key.equals("STATISTICS")) {
							Intent i = new Intent(appContext, ForumStatisticsActivity.class);
							// The target activity receives the same module id, so it works on the
							// same module.
							i.putExtra("ARG_MODULE_ID", moduleId);
							ForumAccountFragment.this.getActivity().startActivity(i);
						} else if (mainContent.key.equals("PEOPLE")) {
							Intent i = new Intent(appContext, ForumPeopleActivity.class);
							i.putExtra("ARG_MODULE_ID", moduleId);
							ForumAccountFragment.this.getActivity().startActivity(i);
						}

					}
				});
			}
		}

		/**
		 * The header of the links card. It uses the same header layout as AccountHeader, but it
		 * hides the icon instead of showing a default.
		 */
		public final class ForumLinksHeader extends CardHeader {
			public String	iconUrl;

			public ForumLinksHeader(final Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			/**
			 * Only the title is set for this card, so the icon stays hidden unless iconUrl is filled in.
			 */
			@Override
			public final void setupInnerViewElements(final View view) {
				// Both the view and each looked-up child are null-checked, so a layout without an
				// icon or without a title still sets up the other part.
				if (view != null) {
					SimpleDraweeView cardHeaderIcon = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (cardHeaderIcon != null) {
						if (TextUtils.isEmpty(iconUrl)) {
							cardHeaderIcon.setVisibility(View.GONE);
						} else {
							// A failure while building the image request is reported and
							// swallowed, so the title below is still set.
							try {
								// Passing the old controller lets Fresco reuse it when the header
								// is rebound.
								cardHeaderIcon.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build()).setAutoPlayAnimations(false)
										.setOldController(cardHeaderIcon.getController()).build());
							} catch (Exception ex) {
								ErrorReporter.report(ex);
							}
						}
					}
					TextView cardHeaderTitle = (TextView) view.findViewById(R.id.card_header_title);
					if (cardHeaderTitle != null) {
						cardHeaderTitle.setText(mTitle);
						// The title colour follows the same DARK or light choice as the layouts.
						if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
							cardHeaderTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							cardHeaderTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}

				}

			}
		}
	}

	/**
	 * The card lists the account actions valid for the current sign-in state. Each row's key
	 * selects the action on click.
	 */
	public final class AccountCard extends CardWithList {
		private List<ListObject> items;

		public AccountCard(final Context context) {
			super(context);
		}

		@Override
		protected final CardHeader initCardHeader() {
			// The user's name and avatar are shown only when the user is signed in and has a
			// non-empty name. Otherwise the generic title is used and iconUrl stays null, so
			// AccountHeader falls back to the default avatar.
			AccountHeader header = new AccountHeader(mContext);
			if (!forumState.isSignedIn() || TextUtils.isEmpty(forumState.currentUser.userName)) {
				header.mTitle = getString(R.string.account);
			} else {
				header.mTitle = forumState.currentUser.userName;
				header.iconUrl = forumState.currentUser.avatarUrl;
			}

			return header;
		}

		@Override
		protected final void initCard() {
			a(false);
		}

		@Override
		protected final List<ListObject> initChildren() {
			// Rows are always added in a fixed order: sign in, sign up, messages, conversations,
			// profile, sign out. For example, a signed-in user who can message but cannot converse
			// gets Messages, Profile and Sign out.
			items = new ArrayList<ListObject>();

			if (!forumState.isSignedIn()) {
				AccountItem item = new AccountItem(this);
				item.label = getString(R.string.sign_in);
				item.key = "SIGNIN";
				item.iconId = R.drawable.ic_person_grey600_18dp;
				items.add(item);
			}

			// Sign up appears only for signed-out users, and only when the loaded config has the
			// sign-up flag set to "1".
			if (!forumState.isSignedIn() && forumState.forumConfig != null && forumState.forumConfig.signUpFlag != null
					&& forumState.forumConfig.signUpFlag.equals("1")) {
				AccountItem item = new AccountItem(this);
				item.label = getString(R.string.sign_up);
				item.key = "SIGNUP";
				item.iconId = R.drawable.ic_person_grey600_18dp;
				items.add(item);
			}

			// Messages and Conversations each depend on their own module permission as well as on
			// sign-in.
			if (forumState.isSignedIn() && forumState.canMessage()) {
				AccountItem item = new AccountItem(this);
				item.label = getString(R.string.messages);
				item.key = "MESSAGE";
				item.iconId = R.drawable.ic_message_grey600_18dp;
				items.add(item);
			}

			if (forumState.isSignedIn() && forumState.canConverse()) {
				AccountItem item = new AccountItem(this);
				item.label = getString(R.string.conversations);
				item.key = "CONVERSATION";
				item.iconId = R.drawable.ic_message_grey600_18dp;
				items.add(item);
			}

			if (forumState.isSignedIn()) {
				AccountItem item = new AccountItem(this);
				item.label = getString(R.string.profile);
				item.key = "PROFILE";
				item.iconId = R.drawable.ic_account_circle_grey600_48dp;
				items.add(item);
			}

			if (forumState.isSignedIn()) {
				AccountItem item = new AccountItem(this);
				item.label = getString(R.string.sign_out);
				item.key = "SIGNOUT";
				item.iconId = R.drawable.ic_person_grey600_18dp;
				items.add(item);
			}

			return items;
		}

		@Override
		public final View setupChildView(final ListObject card, final View view) {
			TextView row_label = (TextView) view.findViewById(R.id.row_label);
			TextView row_value = (TextView) view.findViewById(R.id.row_value);
			ImageView row_icon = (ImageView) view.findViewById(R.id.icon);

			AccountItem mainContent = (AccountItem) card;
			row_label.setText(mainContent.label);
			row_value.setText(mainContent.value);
			row_icon.setImageResource(mainContent.iconId);
			row_icon.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}

		@Override
		public final int getChildLayoutId() {
			if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		/**
		 * Row data for the account card. The click listener matches on key, just as in
		 * ForumLinkItem.
		 */
		public final class AccountItem extends DefaultListObject {
			public String	label;
			public String	value;

			public int		iconId;
			public String	key;

			public AccountItem(final Card parentCard) {
				super(parentCard);
				// Dispatch compares the key against fixed strings, so a key with no matching
				// branch does nothing on click.
				setOnItemClickListener(new OnItemClickListener() {
					@Override
					public final void onItemClick(final ListObject card) {
						AccountItem mainContent = (AccountItem) card;
						if (mainContent.key.equals("MESSAGE")) {
							Intent i = new Intent(appContext, ForumMessageActivity.class);
							i.putExtra("ARG_MODULE_ID", moduleId);
							ForumAccountFragment.this.getActivity().startActivity(i);
						} else if (mainContent.key.equals("CONVERSATION")) {
							Intent i = new Intent(appContext, ForumConversationActivity.class);
							i.putExtra("ARG_MODULE_ID", moduleId);
							ForumAccountFragment.this.getActivity().startActivity(i);
						} else if (mainContent.key.equals("SETTINGS")) {
							Intent i = new Intent(appContext, ForumSettingsActivity.class);
							i.putExtra("ARG_MODULE_ID", moduleId);
							ForumAccountFragment.this.getActivity().startActivity(i);
						} else if (mainContent.key.equals("PEOPLE")) {
							Intent i = new Intent(appContext, ForumPeopleActivity.class);
							i.putExtra("ARG_MODULE_ID", moduleId);
							ForumAccountFragment.this.getActivity().startActivity(i);
						} else if (mainContent.key.equals("PROFILE")) {
							// Sign-in is checked again at click time, because the rows reflect the
							// state when the card was built. The profile activity receives the
							// current user's name and id.
							if (forumState.isSignedIn()) {
								Intent i = new Intent(appContext, ForumProfileActivity.class);
								i.putExtra("ARG_MODULE_ID", moduleId);
								i.putExtra("ARG_USER_NAME", forumState.currentUser.userName);
								i.putExtra("ARG_USER_ID", forumState.currentUser.userId);
								ForumAccountFragment.this.getActivity().startActivity(i);
							}
						} else if (mainContent.key.equals("SIGNIN")) {
							Intent i = new Intent(appContext, ForumSignInActivity.class);
							i.putExtra("ARG_MODULE_ID", moduleId);
							// Sign-in and sign-up are started through the hosting activity with
							// request codes 3 and 7, so their results go to the activity's
							// onActivityResult.
							ForumAccountFragment.this.getActivity().startActivityForResult(i, 3);
						} else if (mainContent.key.equals("SIGNUP")) {
							Intent i = new Intent(appContext, ForumSignUpActivity.class);
							i.putExtra("ARG_MODULE_ID", moduleId);
							ForumAccountFragment.this.getActivity().startActivityForResult(i, 7);
						} else if (mainContent.key.equals("SIGNOUT")) {
							// Sign-out asks for confirmation first. Choosing No passes a null
							// listener, so the dialog just closes and nothing changes.
							new AlertDialog.Builder(ForumAccountFragment.this.getActivity())
									.setIcon(android.R.drawable.ic_dialog_alert).setMessage(getString(R.string.sign_out_prompt))
									.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
										@Override
										public final void onClick(final DialogInterface dialog, final int whichButton) {
											// Confirming clears the user held in memory and saves
											// null over the stored API key and cookie. Then a user
											// refresh runs, and the drawer is refreshed, which
											// assumes the host is a MainActivity.
											forumState.currentUser = null;
											appContext.preferenceStore.saveForumApiKey(forumState, null);
											appContext.preferenceStore.saveForumCookie(forumState, null);
		                                    // This task runs asynchronously, so the drawer below
		                                    // is refreshed before the task has finished.
		                                    new UserRefreshTask().execute();
											((MainActivity) ForumAccountFragment.this.getActivity()).refreshDrawer();
										}
									}).setNegativeButton(getString(R.string.no), null).show();
						}
					}
				});
			}

		}

		/**
		 * The account card's header. When iconUrl is empty, it shows a theme-matched default
		 * avatar instead of hiding the icon.
		 */
		public final class AccountHeader extends CardHeader {
			public String	iconUrl;

			public AccountHeader(final Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public final void setupInnerViewElements(final View view) {
				if (view != null) {
					SimpleDraweeView cardHeaderIcon = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (cardHeaderIcon != null) {
						try {
							// A signed-out user, or one with no name, reaches this branch because
							// initCardHeader left iconUrl unset.
							if (TextUtils.isEmpty(iconUrl)) {
								if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
									cardHeaderIcon.setController(Fresco.newDraweeControllerBuilder()
											.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build()).setAutoPlayAnimations(false)
											.setOldController(cardHeaderIcon.getController()).build());
								} else {
									cardHeaderIcon.setController(Fresco.newDraweeControllerBuilder()
											.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build()).setAutoPlayAnimations(false)
											.setOldController(cardHeaderIcon.getController()).build());
								}

							} else {
								cardHeaderIcon.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build()).setAutoPlayAnimations(false)
										.setOldController(cardHeaderIcon.getController()).build());
							}
						} catch (Exception ex) {
							// Any image setup failure is reported, and the title below is still
							// set.
							ErrorReporter.report(ex);
						}
					}
					TextView cardHeaderTitle = (TextView) view.findViewById(R.id.card_header_title);
					if (cardHeaderTitle != null) {
						cardHeaderTitle.setText(mTitle);
						if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
							cardHeaderTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							cardHeaderTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}

				}

			}
		}
	}

	@Override
	public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// The inflated menu must contain menu_refresh and menu_search, because the code below uses
		// both ids.
		inflater.inflate(R.menu.forum_browse_option_menu, menu);

		try {
			MenuItem itemRefresh = menu.findItem(R.id.menu_refresh);
			searchItem = menu.findItem(R.id.menu_search);

			// Is search visible?
	        if (!forumState.canSearch() && !forumState.isSignedIn() || (!(this.getActivity() instanceof MainActivity))) {
	        	searchItem.setVisible(false);
	        } else {
	        	searchItem.setVisible(true);
				// The action view is cast to the support SearchView that this fragment listens to.
				searchView = (SearchView) searchItem.getActionView();
				try {
					searchView.setIconifiedByDefault(true);
					searchView.setQueryHint(getString(R.string.search_hint));
					
					// The searchable info comes from the hosting activity's component and is set
					// only when the search service is available.
					SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
					if (null != searchManager) {
						SearchableInfo searchableInfo = searchManager.getSearchableInfo(this.getActivity().getComponentName());
						searchView.setSearchableInfo(searchableInfo);
					}
					
					// The fragment itself handles the query and close events; see
					// onQueryTextSubmit below.
					searchView.setOnQueryTextListener(this);
					searchView.setOnCloseListener(this);
				} catch (Exception ex) {
					ErrorReporter.report(ex);
				}
	        	
	            // A white contrast colour means the action bar background is dark
	            if (ColorUtils.getContrastColor(Color.parseColor(appContext.configManager.config.ActionBarBgColor)) == Color.WHITE) {
	            	itemRefresh.setIcon(R.drawable.ic_refresh_white_24dp);
	            	searchItem.setIcon(R.drawable.ic_search_white_24dp);
	            } else {
	            	itemRefresh.setIcon(R.drawable.ic_refresh_black_24dp);
	            	searchItem.setIcon(R.drawable.ic_search_black_24dp);
	            }
	        }
		} catch (Exception ex) {
			// Any failure while setting up the menu is reported, and the menu is left as inflated.
			ErrorReporter.report(ex);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_refresh:
				// Repeated taps while a load is running are ignored, so refresh never runs two
				// loads at once.
				if (loadTask == null || loadTask.status == BaseAsyncTask.Status.FINISHED) {
					loadTask = new ForumLoadTask();
					loadTask.execute();
				}
				break;
			default:
				break;
		}

		// The result from the superclass is returned for every item, including refresh.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 111 triggers a reload; every other code is ignored here.
		if (requestCode == 111) {
			loadTask = new ForumLoadTask();
			loadTask.execute();
		}
	}

	/**
	 * A fade animation alone does not change a view's visibility, so the bar would reappear when
	 * the animation ends. This listener sets it to GONE at that point.
	 */
	final class HideOnAnimationEnd implements Animation.AnimationListener {
		private ProgressBar	progressBar;

		public HideOnAnimationEnd(final ProgressBar bar) {
			progressBar = bar;
		}

		@Override
		public final void onAnimationStart(final Animation animation) {
		}

		@Override
		public final void onAnimationRepeat(final Animation animation) {
		}

		@Override
		public final void onAnimationEnd(final Animation animation) {
			// GONE also removes the bar from layout until the next load shows it again.
			progressBar.setVisibility(View.GONE);
		}
	}

	// #region ForumLoadTask

	private final class ForumLoadTask extends BaseAsyncTask {
		@Override
		protected final void onPreExecute() {
			// getView can be null while there is no view yet. Any resulting exception is reported
			// instead of stopping the task.
			try {
				final View view = getView();
				ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress);
				progress.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorReporter.report(ex);
			}
		}

		@Override
		protected final Object doInBackground() {
			// This runs off the UI thread. The Boolean result is handed to onPostExecute, which
			// builds the cards from the module state in either case.
			return loadAccountState();
		}

		@Override
		protected final void onPostExecute(final Object value) {
			// The fragment may have been detached while the work ran. Returning early avoids
			// calling getString and getActivity without an activity.
			if (!isAdded()) {
				return;
			}

			// A new card on every load; init builds its header and its rows from the current
			// module state.
			AccountCard card = new AccountCard(appContext);
			card.init();
			// setCard is used the first time and replaceCard on later loads, to swap the new card
			// into the existing view.
			if (accountCard.getCard() ==  null) {
				accountCard.setCard(card);
			} else {
				accountCard.replaceCard(card);
			}
			accountCard.setVisibility(View.VISIBLE);

			ForumLinksCard groupCard = new ForumLinksCard(appContext);
			groupCard.init();
            if (forumCard.getCard() == null) {
            	forumCard.setCard(groupCard);
            } else {
            	forumCard.replaceCard(groupCard);
            }
            forumCard.setVisibility(View.VISIBLE);
			try {
				final View view = getView();
				// The view may already be gone, and then the fade-out is skipped.
				if (view != null) {
					ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress);
					Animation animation = AnimationUtils.loadAnimation(ForumAccountFragment.this.getActivity(),
							R.anim.fade_out_fast);
					// The listener hides the bar once the fade-out ends; see HideOnAnimationEnd.
					animation.setAnimationListener(new HideOnAnimationEnd(progress));
					progress.startAnimation(animation);
				}
			} catch (Exception ex) {
				ErrorReporter.report(ex);
			}

		}

		@Override
		protected final void onCancelled() {
		}

		// #region loadAccountState

		private Boolean loadAccountState() {
			// The config is fetched only when it is missing, and the current user only when it is
			// null. If the manager has no session, it is first restored from the saved API key and
			// cookie. Any exception is reported and gives false; otherwise the result is true. For
			// example, after sign-out currentUser is null, so the saved values, which sign-out has
			// just set to null, are read and the user is loaded again.
			try {
				if (forumState.forumConfig == null) {
					appContext.forumManager.loadForumConfig(moduleId);
				}
				if (forumState.currentUser == null) {
					if (!appContext.forumManager.hasSession()) {
						String authenApiKey = appContext.preferenceStore.getForumApiKey(forumState);
						String authenCookie = appContext.preferenceStore.getForumCookie(forumState);
						appContext.forumManager.setSession(authenApiKey, authenCookie);
					}
					appContext.forumManager.loadCurrentUser(moduleId);
				}
			} catch (Exception ex) {
				ErrorReporter.report(ex);
				return false;
			}
			return true;
		}
	}

	// #endregion

	//region Search
	
	@Override
    public final boolean onClose() {
        // Returning false leaves SearchView to carry out its own close behaviour.
        return false;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        // Typing starts no live search; returning false leaves the default handling to SearchView.
        return false;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
    	
        // A submitted query opens the search activity for this module, with the query as an extra.
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
    	intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        getActivity().startActivity(intent);

        // searchItem is set before this listener is registered, so it cannot be null here.
        searchItem.collapseActionView();
 
        // Returning true marks the query as handled, so SearchView does not also launch a search
        // from its searchable info.
        return true;
    }
    
	//endregion
    
    //region UserRefreshTask

    private final class UserRefreshTask extends BaseAsyncTask {
        /**
         * Written in doInBackground and read in onPostExecute, which decides from it whether to
         * reload the cards.
         */
        private boolean refreshed;

        @Override
        protected final void onPreExecute() {
        }

        @Override
        protected final Object doInBackground() {
            // Load Current User
            refreshed = appContext.forumManager.refreshCurrentUser(moduleId);
            
            // The manager's API key and cookie fields are cleared after the refresh call, whatever
            // the refresh returned.
            appContext.forumManager.authApiKey = null;
            appContext.forumManager.authCookie = null;
            
            return null;
        }

        @Override
        protected final void onPostExecute(final Object value) {
            try {
                // Returns early if the fragment was detached while the refresh ran.
                if (!isAdded()) {
                    return;
                }
                // The cards are rebuilt only when the refresh reports true. Otherwise they keep
                // their pre-sign-out rows until the next load.
                if (refreshed) {
                    loadTask = new ForumLoadTask();
                    loadTask.execute();
                }
            } catch (Exception ex) {
                ErrorReporter.report(ex);
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }
    
    //endregion
}
