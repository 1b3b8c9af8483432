package com.dratalix.knowledge;

/**
 * Plain data holder; defaults to the EVENT type, empty text and label, and a count of 0.
 */
public class KnowledgeItem {
    EventType type = EventType.EVENT;
    String text = "";
    int count = 0;

    public KnowledgeItem() {}

    String label = "";
}
