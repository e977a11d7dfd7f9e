package lorrodor.common.util;

public interface StateListener {
	abstract void onStateEnter(PropertyBag p_properties);
	abstract void onStateExit(PropertyBag p_properties);
}
