/*
 * A mutable holder whose setters and getters are named differently: setTopicId feeds
 * getTopicIndex, setKnowledgeId feeds getFactIndex and setKnowledge feeds getText.
 */
package com.dratalix.knowledge;

/**
 * One fact read from the database: its topic (index into KnowledgeDatabaseHelper.tableNames), its
 * row id in that topic's table, and its text.
 */
public class Fact {

    private int topicIndex;
    private int factIndex;
    /**
     * Starts non-null, so getText works before setKnowledge is called; both int fields start at 0.
     */
    private String text = "";

    public void setTopicId(int topicId) {
        this.topicIndex = topicId;
    }

    public void setKnowledgeId(int knowledgeId) {
        this.factIndex = knowledgeId;
    }

    public void setKnowledge(String knowledge) {
        this.text = knowledge;
    }

    public int getTopicIndex() {
        return topicIndex;
    }

    public int getFactIndex() {
        return factIndex;
    }

    public String getText() {
        return text;
    }
}
