/*
 * Shows one partner integration as a card: a logo fetched in the background, a description, a
 * subscription status label and the one action button that fits the partner's link, launch and
 * install state. onFinishInflate caches the child views in a ViewHolder stored as the view's tag,
 * so bind may only run after inflation. Each bind stores the partner and runs refresh, which
 * resets every visibility it controls. Button taps go straight to the PartnerActionListener given
 * to setDelegate, each passing the partner from the latest bind.
 */
package com.veldetro.myq.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppConfig;
import com.veldetro.api.partner.Partner;
import com.veldetro.myq.veldetro.R;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

public class PartnerView extends RelativeLayout {
	/**
	 * Receives the user's chosen action for the bound partner; each action button's click handler
	 * calls exactly one of these with the partner from the latest bind.
	 */
	public interface PartnerActionListener {
		void onLaunch(Partner partner);
		void onLink(Partner partner);
		void onGetApp(Partner partner);
		void onUnlink(Partner partner);
		void onEditSubscription(Partner partner);
		void onSubscribe(Partner partner);
	}

	private Partner partner;
	private PartnerActionListener delegate;

	/**
	 * Caches the card's child views so refresh does no view lookups on each bind.
	 */
	private static class ViewHolder {
		final TextView description;
		final ImageView logo;
		final Button linkButton;
		final Button unlinkButton;
		final Button launchButton;
		final Button getAppButton;
		final Button subscribeButton;
                final Button editSubscriptionButton;
		final TextView premiumServiceText;
		final Button subscriptionStatusButton;

		ViewHolder(View v) {
			description = (TextView) v.findViewById(R.id.text_acctpartners_description);
			logo = (ImageView) v.findViewById(R.id.image_acctpartners_logo);
			linkButton = (Button) v.findViewById(R.id.button_acctpartners_link);
			unlinkButton = (Button) v.findViewById(R.id.button_acctpartners_unlink);
			launchButton = (Button) v.findViewById(R.id.button_acctpartners_launch);
			getAppButton = (Button) v.findViewById(R.id.button_acctpartners_getapp);
			subscribeButton = (Button) v.findViewById(R.id.button_acctpartners_subscribe);
			editSubscriptionButton = (Button) v.findViewById(R.id.button_acctpartners_edit_subscription);
			premiumServiceText = (TextView) v.findViewById(R.id.text_acctpartners_premiumservice);
			subscriptionStatusButton = (Button) v.findViewById(R.id.button_acctpartners_subscription_status);
		}
	}

	public PartnerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDelegate(PartnerActionListener delegate) {
		this.delegate = delegate;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Built once here and kept as the tag, which refresh reads back on every bind.
		ViewHolder holder = new ViewHolder(this);
		setOnClickListeners(holder);
		setTag(holder);
	}

	public void bind(Partner partner, boolean isInstalled) {
		this.partner = partner;
		refresh(isInstalled);
	}

	private void refresh(boolean isInstalled) {
		ViewHolder holder = (ViewHolder) getTag();
		holder.logo.setClickable(false);
		// A new load starts on every refresh; the task holds the logo only weakly, so a result
		// whose ImageView has already been collected is dropped.
		new BitmapLoadTask(holder.logo).execute(partner.getMedImagePath());

		// The premium-service text shows whenever the partner has any subscription, active or not.
		int showPremiumService = (hasSubscription()) ? View.VISIBLE : View.GONE;
		holder.premiumServiceText.setVisibility(showPremiumService);
		// Set before updateButtons, which replaces it with the formatted key-partner description
		// when that branch matches.
		holder.description.setText(partner.getPartnerDescription());

		updateSubscriptionButton(holder);
		updateButtons(holder, isInstalled);

		hideExtraButtons(holder);
	}

	// The subscribe and edit-subscription buttons are always hidden
	private void hideExtraButtons(ViewHolder holder) {
		holder.subscribeButton.setVisibility(GONE);
		holder.editSubscriptionButton.setVisibility(GONE);
	}

	/**
	 * Linking is offered only to a connect provider that is not yet paired with the current user.
	 */
	private boolean canLink() {
		return partner.isConnectProvider() && !partner.isPairedWithCurrentUser();
	}

	/**
	 * Unlinking needs an existing pairing, and only connect providers or automotive partners
	 * qualify.
	 */
	private boolean canUnlink() {
		return partner.isPairedWithCurrentUser() && (partner.isConnectProvider() || partner.isAutomotive());
	}

	private boolean hasInactiveSubscription() {
		return ! partner.getEditUrl().isEmpty() && ! partner.isSubscribed();
	}

	private boolean hasActiveSubscription() {
		return ! partner.getEditUrl().isEmpty() && partner.isSubscribed();
	}

	/**
	 * The two cases differ only in isSubscribed, so this is true exactly when getEditUrl is
	 * non-empty; for example, a partner with an empty edit URL gets false whether or not it is
	 * subscribed. getEditUrl is used directly with isEmpty, so it must not return null.
	 */
	private boolean hasSubscription() {
		return hasInactiveSubscription() || hasActiveSubscription();
	}

	/**
	 * TextUtils.isEmpty treats null and empty alike, so either means there is no store link.
	 */
	private boolean hasAppUrl() {
		return ! TextUtils.isEmpty(partner.getGooglePlayAppUri());
	}

	private void onEditSubscriptionClick(View v) {
		delegate.onEditSubscription(partner);
	}

	private void onSubscribeClick(View v) {
		delegate.onSubscribe(partner);
	}

	private void onGetAppClick(View v) {
		delegate.onGetApp(partner);
	}

	private void onLinkClick(View v) {
		delegate.onLink(partner);
	}

	private void onUnlinkClick(View v) {
		delegate.onUnlink(partner);
	}

	private void onLaunchClick(View v) {
		delegate.onLaunch(partner);
	}

	/**
	 * Subscribe and edit-subscription get listeners even though hideExtraButtons keeps them
	 * hidden; the subscription status button gets none.
	 */
	private void setOnClickListeners(ViewHolder holder) {
		holder.linkButton.setOnClickListener(this::onLinkClick);
		holder.unlinkButton.setOnClickListener(this::onUnlinkClick);
		holder.getAppButton.setOnClickListener(this::onGetAppClick);
		holder.launchButton.setOnClickListener(this::onLaunchClick);
		holder.subscribeButton.setOnClickListener(this::onSubscribeClick);
		holder.editSubscriptionButton.setOnClickListener(this::onEditSubscriptionClick);
	}

	private void updateButtons(ViewHolder holder, boolean isInstalled) {
		// All four action buttons are hidden first, so after the chain below at most one of them
		// is visible, even when bind runs again on the same view.
		Button[] buttons = {holder.linkButton, holder.unlinkButton, holder.getAppButton, holder.launchButton};
		for (Button button : buttons) {
			button.setVisibility(GONE);
		}

		// Amazon Key partners get their own button and description when enabled.
		String amazonKeyName = getResources().getString(R.string.Amazon_Key_Partner_Name);
		// The branches are tried in order and the first match wins; the key-partner branch needs
		// both a name containing the configured name string and the environment flag. Example: a
		// connect provider paired with the current user and without a launch URI gets only the
		// unlink button, whether or not its app is installed.
		if (partner.getPartnerName().contains(amazonKeyName) && AppConfig.ENVIRONMENT.isAmazonKeyEnabled()) {
			holder.launchButton.setText(R.string.get_new_app_for_Key);
			holder.launchButton.setVisibility(VISIBLE);
			// Part two is wrapped in b tags so Html.fromHtml renders it bold.
			String description = String.format(
					getResources().getString(R.string.Amazon_Key_Partner_Description_part1) +
							" <b>" +
							getResources().getString(R.string.Amazon_Key_Partner_Description_part2) +
							"</b>");
			holder.description.setText(Html.fromHtml(description));
		} else if (partner.hasLaunchUri()) {
			// The label is set again here because the key-partner branch may have changed it on an
			// earlier bind.
			holder.launchButton.setText(R.string.LaunchButton);
			holder.launchButton.setVisibility(VISIBLE);
		} else if (canUnlink()) {
			holder.unlinkButton.setVisibility(VISIBLE);
		} else if (canLink()) {
			holder.linkButton.setVisibility(VISIBLE);
		} else if (!isInstalled) {
			if (hasAppUrl()) {
				int buttonRes = partner.isAutomotive() ? R.string.Link : R.string.GetAppButton;
				holder.getAppButton.setText(buttonRes);
				holder.getAppButton.setVisibility(VISIBLE);
			}
		} else {
			// Installed app: the launch button, labelled Link for automotive partners.
			int buttonRes = partner.isAutomotive() ? R.string.Link : R.string.LaunchButton;
			holder.launchButton.setText(buttonRes);
			holder.launchButton.setVisibility(VISIBLE);
		}
	}

	private void updateSubscriptionButton(ViewHolder holder) {
		// Disabled on every refresh so it serves only as a status label; green text when
		// subscribed, red when not.
		holder.subscriptionStatusButton.setEnabled(false);

		if (hasSubscription()) {
			holder.subscriptionStatusButton.setVisibility(VISIBLE);
			if (partner.isSubscribed()) {
				holder.subscriptionStatusButton.setText(R.string.subscription_active);
				holder.subscriptionStatusButton.setTextColor(getResources().getColor(R.color.valid_green));
			} else {
				holder.subscriptionStatusButton.setText(R.string.subscription_not_activated);
				holder.subscriptionStatusButton.setTextColor(getResources().getColor(R.color.red));
			}
		} else {
			holder.subscriptionStatusButton.setVisibility(GONE);
		}
	}

	/**
	 * Raw AsyncTask: doInBackground hands the first parameter, the image path, to loadBitmap off
	 * the main thread, and onPostExecute passes the result to showBitmap on the main thread.
	 */
	private static class BitmapLoadTask extends AsyncTask {
		/**
		 * Weak so a pending download does not keep the ImageView, and through it the card, in
		 * memory.
		 */
		private final WeakReference<ImageView> target;

		BitmapLoadTask(ImageView target) {
			this.target = new WeakReference<>(target);
		}

		/**
		 * Only paths[0] is read. Any exception while opening or decoding is logged and yields
		 * null, and decodeStream itself returns null for data it cannot decode.
		 */
		protected Bitmap loadBitmap(String... paths) {
			String url = paths[0];
			Bitmap bitmap = null;

			try (InputStream is = new URL(url).openStream()) {
				bitmap = BitmapFactory.decodeStream(is);
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
			}

			return bitmap;
		}

		/**
		 * A null bitmap is still applied, which clears any logo shown before; nothing happens once
		 * the view has been collected.
		 */
		protected void showBitmap(Bitmap bitmap) {
			ImageView target = this.target.get();
			if (target != null) {
				target.setImageBitmap(bitmap);
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return loadBitmap((String) params[0]);
		}

		@Override
		protected void onPostExecute(Object result) {
			showBitmap((Bitmap) result);
		}
	}
}
