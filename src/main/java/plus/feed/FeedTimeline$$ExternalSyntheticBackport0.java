/*
 * Declares an empty public abstract class with no members or behaviour.
 */
package plus.feed;

public abstract class FeedTimeline$$ExternalSyntheticBackport0 {}
