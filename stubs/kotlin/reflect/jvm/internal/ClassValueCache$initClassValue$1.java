// Stand-in for a class that kotlin-reflect does not hold under this name: a ClassValue whose
// computeValue applies the function given to its constructor.
package kotlin.reflect.jvm.internal;

import kotlin.jvm.functions.Function1;

public class ClassValueCache$initClassValue$1 extends ClassValue<Object> {
	private final Function1<Class<?>, Object> mCompute;

	public ClassValueCache$initClassValue$1(Function1<Class<?>, Object> compute) {
		mCompute = compute;
	}

	@Override
	protected Object computeValue(Class<?> type) {
		return mCompute.invoke(type);
	}
}
