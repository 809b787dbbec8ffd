/*
 * Builds the tree of FramesetInfo objects as frameset elements open and close: beginFrameset and
 * endFrameset are called in pairs so curFrameset tracks the innermost open frameset, and
 * addFramesetChild attaches viewports to it. Every created FramesetInfo is also kept in a flat
 * list used for onload events and size updates, while layout and dispose go through the root
 * alone.
 */
package ice.pilots.html4;

import ice.storm.Viewport;

import java.util.Vector;

class FramesetData {

	private ThePilot pilot;

	protected final Vector allFramesetInfos = new Vector();

	FramesetInfo frameset = null;

	FramesetInfo curFrameset = null;

	FramesetData(ThePilot pilot) {
		this.pilot = pilot;
	}

	void dispose() {
		FramesetInfo fi = frameset;
		if (fi != null) {
			frameset = null;
			fi.dispose();
		}
	}

	void sendFramesetOnload() {
		DDocument doc = pilot.getDDocument();
		if (doc == null) {
			return;
		}

		// process Onload script in frameset now, if any

		int N = allFramesetInfos.size();
		for (int i = 0; i != N; i++) {
			FramesetInfo fi = (FramesetInfo) allFramesetInfos.elementAt(i);
			doc.processEvent(13, fi.framesetElem);
		}
	}

	void layout(int x, int y, int w, int h) {
		if (frameset != null) {
			frameset.layout(x, y, w, h);
		}
	}

	void beginFrameset(DElement framesetElem, int[] colValues, int[] colTypes, int[] rowValues, int[] rowTypes, FramesDivider framesDivider, String parentViewportName) {
		// More than one row value gives orientation 1; otherwise it is 2.
		int orientation = (rowValues.length > 1) ? 1 : 2;
		FramesetInfo fi = new FramesetInfo(framesetElem, colValues, colTypes, rowValues, rowTypes, orientation);
		fi.setParentViewportName(parentViewportName);

		this.allFramesetInfos.addElement(fi);

		if (frameset == null) {
			frameset = fi;
			curFrameset = fi;
		} else if (curFrameset.canAddChild()) {
			framesDivider.setFramesetInfo(curFrameset);
			curFrameset.addChild(fi, framesDivider);
			curFrameset = fi;
		}
	}

	void updateFramesetInfo(DElement framesetElem, int[] colValues, int[] colTypes, int[] rowValues, int[] rowTypes) {
		if (allFramesetInfos != null) {
			int N = allFramesetInfos.size();
			for (int i = 0; i != N; i++) {
				FramesetInfo fi = (FramesetInfo) allFramesetInfos.elementAt(i);
				if (fi.framesetElem == framesetElem) {
					fi.upDateSizes(colValues, colTypes, rowValues, rowTypes);
				}
			}
		}
	}

	void endFrameset() {
		if (curFrameset != null) {
			curFrameset = curFrameset.getParent();
		}
	}

	boolean addFramesetChild(Viewport v, FramesDivider f) {
		FramesetInfo fi = curFrameset;
		if (fi == null) {
			return false;
		} else if (fi.canAddChild()) {
			fi.addChild(v, f);
			f.setFramesetInfo(fi);
			return true;
		} else {
			return false;
		}
	}
}
