/*
 * Maps seven layout resources to the binding classes that wrap their inflated views, for use by
 * the data binding framework. getDataBinder turns a resource id into a local number through
 * INTERNAL_LAYOUT_ID_LOOKUP, then requires the root view's tag to equal that layout's expected tag
 * before it builds the binding. getLayoutId works the other way, from a tag to a resource id,
 * through LayoutTagMap. convertBrIdToString names binding property ids through BrIdMap. All three
 * static tables are filled when their classes load and are only read afterwards in this code.
 */
package com.valdano.intent.sdk;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.binding.AutoReadingOtpBinding;
import app.binding.EazyOtpDetectedBindingImpl;
import app.binding.EazyOtpLayoutBindingImpl;
import app.binding.LayoutEazyOtpBaseBinding;
import app.binding.OtpContainerBinding;
import app.binding.ResendFailedBinding;
import app.binding.WebViewBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local layout numbers start at 1 so that 0, the value SparseIntArray returns for a missing key,
   * can stand for an unknown layout.
   */
  private static final int LAYOUT_ACTIVTYWEBPAYMENT = 1;

  private static final int LAYOUT_FRAGMENTEAZYOTP = 2;

  private static final int LAYOUT_FRAGMENTWEB = 3;

  private static final int LAYOUT_LAYOUTEAZYOTPBASE = 4;

  private static final int LAYOUT_LAYOUTEAZYOTPDETECTED = 5;

  private static final int LAYOUT_LAYOUTEAZYOTPFAILSCENARIO = 6;

  private static final int LAYOUT_LAYOUTEAZYOTPINIT = 7;

  /**
   * Keyed by R.layout id; each value is one of the local numbers above, which picks a branch in
   * getDataBinder.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(7);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activty_web_payment, LAYOUT_ACTIVTYWEBPAYMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_eazy_otp, LAYOUT_FRAGMENTEAZYOTP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_web, LAYOUT_FRAGMENTWEB);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_eazy_otp_base, LAYOUT_LAYOUTEAZYOTPBASE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_eazy_otp_detected, LAYOUT_LAYOUTEAZYOTPDETECTED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_eazy_otp_fail_scenario, LAYOUT_LAYOUTEAZYOTPFAILSCENARIO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_eazy_otp_init, LAYOUT_LAYOUTEAZYOTPINIT);
  }

  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layout id that was never put in the table reads as 0, fails the check below, and the
    // method returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // A root view with no tag can't be matched to its expected layout tag, so it raises an error
      // instead of giving a null result.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVTYWEBPAYMENT: {
          if ("layout/activty_web_payment_0".equals(tag)) {
            return new OtpContainerBinding(view);
          }
          throw new IllegalArgumentException("The tag for activty_web_payment is invalid. Received: " + tag);
        }
        // Example: a view from fragment_eazy_otp has local number 2 and must carry the tag
        // layout/fragment_eazy_otp_0 to get an EazyOtpLayoutBindingImpl; any other tag throws.
        case  LAYOUT_FRAGMENTEAZYOTP: {
          if ("layout/fragment_eazy_otp_0".equals(tag)) {
            return new EazyOtpLayoutBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for fragment_eazy_otp is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTWEB: {
          if ("layout/fragment_web_0".equals(tag)) {
            return new WebViewBinding(view);
          }
          throw new IllegalArgumentException("The tag for fragment_web is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTEAZYOTPBASE: {
          if ("layout/layout_eazy_otp_base_0".equals(tag)) {
            return new LayoutEazyOtpBaseBinding(view);
          }
          throw new IllegalArgumentException("The tag for layout_eazy_otp_base is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTEAZYOTPDETECTED: {
          if ("layout/layout_eazy_otp_detected_0".equals(tag)) {
            return new EazyOtpDetectedBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for layout_eazy_otp_detected is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTEAZYOTPFAILSCENARIO: {
          if ("layout/layout_eazy_otp_fail_scenario_0".equals(tag)) {
            return new ResendFailedBinding(view);
          }
          throw new IllegalArgumentException("The tag for layout_eazy_otp_fail_scenario is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTEAZYOTPINIT: {
          if ("layout/layout_eazy_otp_init_0".equals(tag)) {
            return new AutoReadingOtpBinding(view);
          }
          throw new IllegalArgumentException("The tag for layout_eazy_otp_init is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty arrays give null. For a known layout, only the first view is checked, and it
    // must carry a tag or an exception is thrown; otherwise the result is null.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public final int getLayoutId(String tag) {
    // Null and unknown tags both give 0. For example, layout/fragment_web_0 gives
    // R.layout.fragment_web, while layout/fragment_web_1 gives 0.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutTagMap.tagToLayoutId.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public final String convertBrIdToString(int localId) {
    // Only ids 0 to 3 have names; any other id gives null from SparseArray.get.
    String tmpVal = BrIdMap.idToBrName.get(localId);
    return tmpVal;
  }

  @Override
  public final List<DataBinderMapper> collectDependencies() {
    // Returns a single extra mapper from the baseAdapters library, so the framework can consult it
    // as well as this one.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Id 0 is _all; ids 1 to 3 name the bindable properties description, title and viewModel.
   */
  public static final class BrIdMap {
    public static final SparseArray<String> idToBrName = new SparseArray<String>(4);
    static {
      idToBrName.put(0, "_all");
      idToBrName.put(1, "description");
      idToBrName.put(2, "title");
      idToBrName.put(3, "viewModel");
    }
  }

  /**
   * Each key is the same tag that getDataBinder expects for that layout, so this table and that
   * method must be changed together.
   */
  public static final class LayoutTagMap {
    public static final HashMap<String, Integer> tagToLayoutId = new HashMap<String, Integer>(7);
    static {
      tagToLayoutId.put("layout/activty_web_payment_0", R.layout.activty_web_payment);
      tagToLayoutId.put("layout/fragment_eazy_otp_0", R.layout.fragment_eazy_otp);
      tagToLayoutId.put("layout/fragment_web_0", R.layout.fragment_web);
      tagToLayoutId.put("layout/layout_eazy_otp_base_0", R.layout.layout_eazy_otp_base);
      tagToLayoutId.put("layout/layout_eazy_otp_detected_0", R.layout.layout_eazy_otp_detected);
      tagToLayoutId.put("layout/layout_eazy_otp_fail_scenario_0", R.layout.layout_eazy_otp_fail_scenario);
      tagToLayoutId.put("layout/layout_eazy_otp_init_0", R.layout.layout_eazy_otp_init);
    }
  }
}
