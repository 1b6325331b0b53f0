/*
 * Holds one recognized word: its label, candidate strings, bounding box, a forward offset and a
 * word spacing value. Equality depends on the label and the box only.
 */
package com.hihonor.featurelayer.sharedfeature.note.params;

import java.util.ArrayList;

public class HnWord {
    protected HnBoundingBox boundingBox;
    protected ArrayList<String> candidates;
    protected String label;
    /**
     * Until set, a word has no forward offset and a word spacing of 1.
     */
    protected float forwardOffset = 0;
    protected float wordSpace = 1;

    public HnBoundingBox getBoundingBox() {
        return boundingBox;
    }

    public ArrayList<String> getCandidates() {
        return candidates;
    }

    public String getLabel() {
        return label;
    }

    public void setBoundingBox(HnBoundingBox boundingBox) {
        this.boundingBox = boundingBox;
    }

    public void setCandidates(ArrayList<String> candidates) {
        this.candidates = candidates;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public float getForwardOffset() {
        return forwardOffset;
    }

    public void setForwardOffset(float forwardOffset) {
        this.forwardOffset = forwardOffset;
    }

    public float getWordSpace() {
        return this.wordSpace;
    }

    public void setWordSpace(float wordSpace) {
        this.wordSpace = wordSpace;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        // Requires an exact class match, so a subclass instance never equals a plain HnWord.
        if (other.getClass() != getClass()) {
            return false;
        }

        HnWord otherHnWord = (HnWord) other;
        // Calls through the other word's label and box, so both must be non-null. HnBoundingBox
        // does not override equals, so boxes match only when they are the same instance.
        // Candidates, offset and spacing are ignored.
        return (otherHnWord.getLabel().equals(label)
                && otherHnWord.getBoundingBox().equals(boundingBox));
    }
}
