/*
 * Follows one frequency bin across successive frames, collecting the spectral peaks that land near
 * it as a list of hits. A caller offers each frame's peak set to match, which picks the nearest
 * peak within 5 bins and then applies a chain of rejection rules, each recording its cause in
 * reason. Accepted peaks go through add and addHit, which keep the flag counters, the miss count
 * and the latest-time and highest-energy indices current. trim later cuts history down to a short
 * run of adjacent frames, while tail keeps pointing at the full list so getTailSpan still measures
 * the untrimmed track.
 */
package voice.decoder;

import java.util.Set;

final class Track implements Comparable<Track> {
	boolean ended = false;
	int lastBin = -1;
	int matchCount = 0;
	private float cachedAvg = -1.0F;
	private int missCount = 0;
	private int lastCount = 1;
	private int lastDouble = 1;
	int pending = 0;
	int singleHits = 0;
	int doubleHits = 0;
	HitList history = new HitList();
	/**
	 * tail starts as the same list object as history; trim gives history a new list and leaves
	 * tail on the original.
	 */
	HitList tail = this.history;
	int freq;
	/**
	 * Index of the hit whose peak has the latest time, and below it the index of the
	 * highest-energy hit; both stay -1 until the first hit.
	 */
	private int startIndex = -1;
	private int endIndex = -1;
	private boolean lastMatched = false;
	int reason = 0;

	Track(int freq, long time, Peak peak) {
		this.freq = freq;
		add(time, peak);
	}

	Track(int freq) {
		this.freq = freq;
	}

	/**
	 * Counts frames inclusively: first frame 3 and last frame 7 give 5. Needs at least one hit.
	 */
	public final long getSpan() {
		Hit last = this.history.last();
		Hit first = this.history.get(0);

		return last.frame - first.frame + 1L;
	}

	public final void add(long time, Peak p) {
		addHit(new Hit(time, p));
	}

	public final void addHit(Hit h) {
		this.history.add(h);
		// Only a strictly later peak time moves startIndex, so ties keep the earlier hit; the
		// range checks replace an index that is unset or past the list end.
		if ((this.startIndex < 0) || (this.startIndex >= this.history.size())
				|| (h.peak.time > this.history.get(this.startIndex).peak.time)) {
			this.startIndex = (this.history.size() - 1);
		}

		// Same rule on energy: endIndex names the first hit holding the highest energy.
		if ((this.endIndex < 0) || (this.endIndex >= this.history.size())
				|| (h.peak.energy > this.history.get(this.endIndex).peak.energy)) {
			this.endIndex = (this.history.size() - 1);
		}

		Peak p = h.peak;
		if (p.singleFlag == 1) {
			this.singleHits += 1;
		}
		if (p.doubleFlag == 1) {
			this.doubleHits += 1;
		}

		// Any added hit ends a run of misses, so match's one-miss grace period starts over.
		this.missCount = 0;
		this.lastCount = p.singleFlag;
		this.lastDouble = p.doubleFlag;
		if (this.freq == p.bin){
			this.matchCount += 1;
		}
	}

	public final boolean match(long time, Set<Peak> peakList) {
		Peak match = null;
		int bestDelta = Integer.MAX_VALUE;

		// The closest bin within 5 of freq wins; on equal distance the first peak in the set's
		// iteration order is kept.
		for (Peak peak : peakList) {
			int delta = Math.abs(this.freq - peak.bin);
			if ((delta <= 5) && (delta < bestDelta)) {
				match = peak;
				bestDelta = delta;
			}

		}

		if (match != null) {
			// Rejects a candidate more than 5 bins from the last hit's bin even when it is within
			// 5 of freq, e.g. freq 100, last bin 96, candidate 102.
			if ((this.history.size() > 0)
					&& (Math.abs(this.history.last().peak.bin
							- match.bin) > 5)) {
				this.reason = 8;
				return false;
			}

			// jump is true when the last two hits went backwards in peak time and the candidate is
			// earlier than one of them.
			boolean jump = (this.history.size() >= 2)
					&& (this.history.get(this.history.size() - 2).peak.time > this.history
							.get(this.history.size() - 1).peak.time)
					&& ((this.history.get(this.history.size() - 1).peak.time > match.time) || (this.history
							.get(this.history.size() - 2).peak.time > match.time));

			if ((jump)
					&& (this.doubleHits == 0)
					&& (this.history.size() == 2)
					&& (match.singleFlag == 2)
					&& (this.history.last().peak.singleFlag == 2)
					&& (this.history.get(0).peak.singleFlag == 2)) {
				this.reason = 2;
				return false;
			}

			// Reasons 3 and 4 still append the peak before returning false, so the hit counters
			// grow although the call reports failure.
			if ((match.singleFlag == 2) && (this.lastCount == 2)) {
				if (this.singleHits >= 2) {
					add(time, match);
					this.reason = 3;
					return false;
				}
				if ((this.doubleHits >= 2) && (this.lastDouble == 2)
						&& (match.doubleFlag == 2)) {
					add(time, match);
					this.reason = 4;
					return false;
				}

			}

			// lastMatched is true after a miss or after an accepted jump; in either case a
			// later-timed peak is refused while the last hit carries flag 2.
			if ((this.history.size() > 0)
					&& (this.lastMatched)
					&& (this.history.last().peak.time < match.time)
					&& (((this.singleHits > 0) && (this.history.last().peak.singleFlag == 2)) || ((this.singleHits == 0)
							&& (this.doubleHits > 0) && (this.history
							.last().peak.doubleFlag == 2))))
			{

				this.reason = 5;
				return false;
			}

			if ((this.history.size() >= 6)
					&& (this.history.last().peak.time < this.history
							.get(this.history.size() - 2).peak.time)
					&& (this.history.last().peak.time < match.time)
					&& (match.singleFlag == 2))
			{

				this.reason = 5;
				return false;
			}

			if ((this.history.size() > 3)
					&& (match.singleFlag == 1)
					&& (this.history.last().peak.singleFlag == 2)
					&& (this.history.get(this.history.size() - 2).peak.singleFlag == 1)
					&& (this.history.get(this.history.size() - 3).peak.singleFlag == 1))
			{

				this.reason = 6;
				return false;
			}
			add(time, match);
			this.lastMatched = jump;

			return true;
		}

		// No peak in range: the first miss still returns true, a second consecutive miss returns
		// false with reason 1.
		this.lastMatched = true;
		this.missCount += 1;
		if (this.missCount < 2){
			return true;
		}
		this.reason = 1;

		return false;
	}

	public final long getTailSpan() {
		Hit last = this.tail.last();
		Hit first = this.tail.get(0);

		return last.frame - first.frame + 1L;
	}

	public final float averageDistance() {
		// Computed on the first call and returned unchanged afterwards, even if hits are added or
		// history is trimmed later.
		if (this.cachedAvg >= 0.0F) {
			return this.cachedAvg;
		}
		float sum = 0.0F;
		for (int i = 0; i < this.history.size(); i++) {
			sum += Math.abs(this.freq - this.history.get(i).peak.bin);
		}

		this.cachedAvg = (sum / this.history.size());

		return this.cachedAvg;
	}

	@Override
	public final int compareTo(Track that) {
		// Orders tracks by ascending freq.
		return this.freq - that.freq;
	}

	public final Track trim() {
		Hit last = this.history.last();
		Hit first = this.history.get(0);
		long span = last.frame - first.frame + 1L;
		// Tracks covering 5 frames or fewer are kept whole.
		if (span <= 5L) {
			return this;
		}
		int i = this.startIndex;
		int j = this.startIndex;

		// Growth starts at the latest-time hit, or at the highest-energy hit when the latest-time
		// hit has doubleFlag 2 and some hit has doubleFlag 1.
		if ((this.history.get(this.startIndex).peak.doubleFlag == 2)
				&& (this.doubleHits > 0)) {
			j = i = this.endIndex;
		}

		while (true) {
			if ((i < 0) && (j >= this.history.size())){
				break;
			}
			int before = i - 1;
			int after = j + 1;
			Peak peakBefore; Peak peakAfter;
			// A neighbour is usable only when its frame directly adjoins the window edge, so the
			// window never spans a gap in frames.
			if ((before >= 0)
					&& (this.history.get(i).frame
							- this.history.get(before).frame == 1L))
			{
				peakBefore = this.history.get(before).peak;
			}
			else {
				peakBefore = null;
			}

			if ((after < this.history.size())
					&& (this.history.get(after).frame
							- this.history.get(j).frame == 1L))
			{
				peakAfter = this.history.get(after).peak;
			}
			else {
				peakAfter = null;
			}

			if ((peakBefore != null) && (peakAfter == null)) {
				i = before;
			} else if ((peakBefore == null) && (peakAfter != null)) {
				j = after;
			} else if ((peakBefore != null) && (peakAfter != null)) {
				// With both sides usable, doubleFlag 1 is preferred over 2; otherwise higher
				// energy wins and ties grow backwards.
				if ((peakBefore.doubleFlag == 1) && (peakAfter.doubleFlag == 2)) {
					i = before;
				} else if ((peakBefore.doubleFlag == 2) && (peakAfter.doubleFlag == 1)) {
					j = after;
				} else {
					if (peakBefore.energy >= peakAfter.energy)
						i = before;
					else
						j = after;
				}
			} else {
				break;
			}
			// Stops once the window covers 5 frames: starting at frame 15 of frames 10..20 with
			// equal energies and flags, it grows to 14, 13, 12, 11 and ends at 11..15.
			if (this.history.get(j).frame
					- this.history.get(i).frame + 1L >= 5L)
				break;
		}
		HitList trimmed = new HitList(j - i + 1);
		while (i <= j) {
			trimmed.add(this.history.get(i));
			i++;
		}
		this.history = trimmed;
		return this;
	}
}
