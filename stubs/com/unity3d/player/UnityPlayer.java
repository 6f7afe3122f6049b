// Stand-in for Unity's UnityPlayer, whose engine can't run here: Unity's side of a message is one
// printed line.
package com.unity3d.player;

public final class UnityPlayer {
    private UnityPlayer() {}

    /** Delivers method(message) to the GameObject named gameObject; here it prints one line. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
    }
}
