package com.fenrara.activity;

/**
 * 话题: the topic page (extra_url, extra_title; topic_id is the topic's aid), shown and shared the
 * same way as an activity page.
 */
public class TopicActivity extends TopicDetailActivity {
}
