// Stand-in for SmartAndroid's ObjectAnimator, wrapping android.animation.ObjectAnimator.
package com.tandong.sa.animation;

public class ObjectAnimator {

	private final android.animation.ObjectAnimator animator;

	private ObjectAnimator(android.animation.ObjectAnimator animator) {
		this.animator = animator;
	}

	public static ObjectAnimator ofFloat(Object target, String propertyName, float... values) {
		return new ObjectAnimator(android.animation.ObjectAnimator.ofFloat(target, propertyName, values));
	}

	public ObjectAnimator setDuration(long duration) {
		animator.setDuration(duration);
		return this;
	}

	public void start() {
		animator.start();
	}
}
