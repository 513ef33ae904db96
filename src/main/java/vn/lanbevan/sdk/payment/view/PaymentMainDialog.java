/*
 * Main payment menu that lists the actions from PaymentListStore and handles a tapped row by its
 * type. A 'pay_inapp' row shows a confirmation, then starts MeBillingActivity. A 'pay_wap' row
 * stores its link in PaymentRequestManager, builds a signed link with CommonUtils.buildWapLink and
 * opens it in the system browser or in PaymentWebViewDialog. The header and the close button
 * dismiss the dialog and report to the SDK listener held by FontManager and to the PaymentNotify
 * callback. Rows are matched to actions by position, so the items and the store's list must stay
 * in the same order.
 */
package vn.lanbevan.sdk.payment.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.me.billing.MeBillingActivity;
import com.me.utils.DownloadImageTask;

import java.util.ArrayList;
import java.util.List;

import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.sdk.payment.adapter.PaymentItemAdapter;
import vn.lanbevan.sdk.payment.manager.FontManager;
import vn.lanbevan.sdk.payment.manager.PaymentListStore;
import vn.lanbevan.sdk.payment.manager.PaymentRequestManager;
import vn.lanbevan.sdk.payment.manager.SdkManager;
import vn.lanbevan.sdk.payment.model.BrowserInfo;
import vn.lanbevan.sdk.payment.model.PaymentAction;
import vn.lanbevan.sdk.payment.model.PaymentConfirm;
import vn.lanbevan.sdk.payment.model.PaymentItem;
import vn.lanbevan.sdk.payment.model.PaymentLink;
import vn.lanbevan.sdk.payment.core.PaymentSdk;
import vn.lanbevan.sdk.payment.utils.CommonUtils;
import vn.lanbevan.sdk.payment.utils.PaymentLog;
import vn.zenvenix.lib.OnSdkNotify;

public class PaymentMainDialog extends PaymentBaseDialog
    implements android.widget.AdapterView.OnItemClickListener
{
  ImageView logoView;
  TextView titleView;
  TextView mobiIdView;
  TextView mobiIdStartView;
  TextView mobiIdEndView;
  ListView listView;
  /**
   * Static, so it is shared by every instance and replaced each time loadItems runs.
   */
  private static List<PaymentItem> items;
  PaymentItemAdapter adapter;
  
  /**
   * Only the positive button has a listener: Confirm starts billing for the given confirmation.
   */
  private void showConfirmDialog(final PaymentConfirm inapp) {
    new ActionDialog.ActionDialogBuilder(getActivity())
    .setTitle("Xác nhận")
    .setContent(inapp.getConfirm())
    .setPositiveText("Confirm")
    .setNegativeText("Cancel")
    .setPositiveListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        startBillingActivity(inapp);
      }
    })
    .create()
    .show();
  }

  /**
   * Must run before loadItems, which fills the views found here.
   */
  private void bindViews(View view) {
    logoView = (ImageView) view.findViewById(R.id.ivHeaderLogoMopay);
    titleView = (TextView) view.findViewById(R.id.tvMainTitle);
    mobiIdView = (TextView) view.findViewById(R.id.tvHeaderMoboID);
    mobiIdStartView = (TextView) view.findViewById(R.id.tvHeaderMoboID_Start);
    mobiIdEndView = (TextView) view.findViewById(R.id.tvHeaderMoboID_End);
    listView = (ListView) view.findViewById(R.id.lvContent);
    listView.setOnItemClickListener(this);
    
    // The header acts only when an SDK listener is set. It dismisses, sends code 1 with the
    // encoded moboId, then sends 'close_payment' to the callback. With no listener, a tap does
    // nothing.
    view.findViewById(R.id.llHeaderMoboID).setOnClickListener(new OnClickListener() {
      
      @Override
      public void onClick(View v) {
        if (FontManager.getInstance().getSdkNotify() != null) {
          PaymentMainDialog.this.dismiss();
          FontManager.getInstance().getSdkNotify().onSdkNotify("PaymentSDK_V2.5_201609090001", 
              1, 
              SdkManager.getInstance().getRequestParams().getEncodedMoboId());
          if (PaymentMainDialog.this.notify != null) {
            PaymentMainDialog.this.notify.callback("close_payment");
          }
        }
      }
    });
    
    // Close always dismisses, then reports CLOSE to the SDK listener and 'close_payment' to the
    // callback, each only if it is set.
    view.findViewById(R.id.ivClose).setOnClickListener(new OnClickListener() {
      
      @Override
      public void onClick(View v) {
        PaymentMainDialog.this.dismiss();
        if (FontManager.getInstance().getSdkNotify() != null) {
          FontManager.getInstance().getSdkNotify().onSdkNotify("PaymentSDK_V2.5_201609090001", 
              OnSdkNotify.CLOSE, 
              "");
        }
        
        if (PaymentMainDialog.this.notify != null) {
          PaymentMainDialog.this.notify.callback("close_payment");
        }
      }
    });
  }
  
  /**
   * Passes the item code, the transaction id and the in-app public key resource to the billing
   * activity as extras under fixed keys.
   */
  private void startBillingActivity(PaymentConfirm inapp) {
    String item_id = inapp.getCode();
    String transaction_id = inapp.getTransactionId();
    String public_key = getActivity().getResources().getString(R.string.google_inapp_public_key);
    
    Intent intent = new Intent(getActivity(), MeBillingActivity.class);
    Bundle bundle = new Bundle();
    bundle.putString("item_id", item_id);
    bundle.putString("transaction_id", transaction_id);
    bundle.putString("google_inapp_public_key", public_key);
    intent.putExtras(bundle);
    
    getActivity().startActivity(intent);
  }

  /**
   * Creates an instance with no arguments; callers set notify after show.
   */
  public static PaymentMainDialog newInstance() {
    return new PaymentMainDialog();
  }

  /**
   * Copies each action's title, type, icon and right title into a PaymentItem, in store order.
   * With an empty list nothing is bound: no adapter, logo, title or moboId text is set, so the
   * layout's defaults remain.
   */
  private void loadItems() {
    List<PaymentAction> actions = PaymentListStore.getInstance().getPaymentData().getItems();
    items = new ArrayList<PaymentItem>();
    
    if (actions.size() > 0) {
      for (int i = 0; i < actions.size(); i ++) {
        PaymentItem item = new PaymentItem();
        item.setTitle(actions.get(i).getTitle());
        item.setType(actions.get(i).getAction());
        item.setIconLink(actions.get(i).getIcon());
        item.setRightTitle(actions.get(i).getRightTitle());
        items.add(item);
      }

      adapter = new PaymentItemAdapter(getActivity(), items);
      listView.setAdapter(adapter);
      
      // Loads the header logo asynchronously from the payment data's icon link.
      DownloadImageTask downloadTask = new DownloadImageTask(logoView);
      downloadTask.execute(PaymentListStore.getInstance().getPaymentData().getIcon());
      
      titleView.setText(PaymentListStore.getInstance().getPaymentData().getTitle());
      titleView.setTextColor(0xFF3D3D3D);
      titleView.setTypeface(FontManager.getInstance().getTypeface(), Typeface.BOLD);
      
      mobiIdView.setText("moboId: " + SdkManager.getInstance().getRequestParams().getEncodedMoboId());
      // set text grey color
      mobiIdView.setTextColor(0xFF8D8D8D);
      mobiIdView.setTypeface(FontManager.getInstance().getTypeface(), Typeface.BOLD);
      // text start
      mobiIdStartView.setTextColor(0xFF8D8D8D);
      mobiIdStartView.setTypeface(FontManager.getInstance().getTypeface(), Typeface.BOLD);
      // text end
      mobiIdEndView.setTextColor(0xFF8D8D8D);
      mobiIdEndView.setTypeface(FontManager.getInstance().getTypeface(), Typeface.BOLD);
      
    }
  }

  /**
   * Views are bound and filled during inflation, so each time the dialog is created it shows the
   * store's current data.
   */
  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.payment_main_dialog, container,
        false);

    bindViews(view);

    loadItems();
    
    return view;
  }

  /**
   * Only defers to the superclass; dismissing alone notifies no one.
   */
  @Override
  public void onDismiss(final DialogInterface dialog) {
    super.onDismiss(dialog);
  }

  /**
   * The position indexes both items and the store's actions. Types other than pay_inapp and
   * pay_wap are logged and otherwise ignored, and the comparisons ignore case.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    List<PaymentAction> actions = PaymentListStore.getInstance().getPaymentData().getItems();
    PaymentItem currentItem = items.get(position);
    PaymentLog.debug("Item click: " + currentItem.getType());
    
    if ("pay_inapp".equalsIgnoreCase(currentItem.getType())) {
      // For in-app rows the resolved options must be a PaymentConfirm, or the cast throws.
      showConfirmDialog((PaymentConfirm) actions.get(position).getResolvedOptions());
    } else if ("pay_wap".equalsIgnoreCase(currentItem.getType())) {
      BrowserInfo browser = (BrowserInfo) actions.get(position).getResolvedOptions();
      PaymentLink link = (PaymentLink) actions.get(position).getResolvedData();
      // Stored so the web dialog's home button can rebuild this link later.
      PaymentRequestManager.getInstance().setDataSource(link);
      
      String url = CommonUtils.buildWapLink(link.getUrl());
      Log.i("PaymentMainDialog", "API link >>> " + link.getUrl());
      
      // Any browser value other than 'inside' (case ignored), including null, opens the system
      // browser and keeps this dialog open. 'inside' dismisses this dialog and shows the web
      // dialog on the SDK activity with this dialog's notify.
      if (!"inside".equalsIgnoreCase(browser.getBrowser())) {
        CommonUtils.openBrowser(getActivity(), url);
      } else {
        dismiss();
        CommonUtils.showWebViewDialog(
            PaymentSdk.getInstance().getActivity(), 
            currentItem.getTitle(), 
            url, 
            notify);
      }
    }
  }
}
