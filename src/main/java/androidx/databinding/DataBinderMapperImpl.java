package androidx.databinding;

import android.view.View;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.databinding.ChangePasswordFragmentLayoutBinding;
import com.galvinix.gatewaymobile.databinding.FragmentMyProfileBinding;

/**
 * The mapper DataBindingUtil loads by this name: it gives the app's two binding layouts their
 * binding classes. (The binding compiler that would generate it is not served.)
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.fragment_my_profile) {
            return FragmentMyProfileBinding.bind(view);
        }
        if (layoutId == R.layout.change_password_fragment_layout) {
            return ChangePasswordFragmentLayoutBinding.bind(view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
