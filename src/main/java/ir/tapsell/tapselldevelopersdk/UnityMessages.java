/*
 * Holds the Unity game object name and the method names that the Java side sends messages to.
 */
package ir.tapsell.tapselldevelopersdk;

public class UnityMessages {
    public static String gameObjectName = "TapsellObject", consumeProductMethod = "notifyConsumeProduct", ctaAvailabilityMethod = "notifyCtaAvailability", directAdMethod = "notifyDirectAd";
}
