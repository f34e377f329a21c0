// Stand-in for the host's VideoEditedInfo: the edits of a video to send; pictures have none.
package org.telegram.messenger;

public class VideoEditedInfo {
}
