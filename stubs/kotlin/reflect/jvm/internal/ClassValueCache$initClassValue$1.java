// Stand-in for a kotlin-reflect class: a ClassValue whose computeValue applies the function given
// to its constructor. Of the served releases only 1.8.0 holds this name, as an anonymous object,
// which Kotlin sources can't name, and later releases hold none.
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
