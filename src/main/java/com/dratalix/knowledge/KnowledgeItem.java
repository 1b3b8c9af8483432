package com.dratalix.knowledge;

/**
 * Plain data holder; defaults to the EVENT type, empty text and link, and a year of 0.
 */
public class KnowledgeItem {
    EventType type = EventType.EVENT;
    String text = "";
    int year = 0;

    public KnowledgeItem() {}

    String link = "";
}
