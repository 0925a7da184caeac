package unnamed;

/** Base of the app-center tabs (AppCenterFragment, AppCenterFragment3); same services as BaseFragment. */
public class OnconBaseFragment extends BaseFragment {
}
