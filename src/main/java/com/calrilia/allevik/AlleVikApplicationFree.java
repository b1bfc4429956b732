/*
 * Marks the free edition by overriding isFreeVersion to return true.
 */
package com.calrilia.allevik;

public class AlleVikApplicationFree extends AlleVikApplication {

	@Override
	public boolean isFreeVersion() {
		return true;
	}
}
