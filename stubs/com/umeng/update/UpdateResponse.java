// Stand-in for the Umeng update SDK's UpdateResponse (not available here): the answer of an update check.
package com.umeng.update;

public class UpdateResponse {
}
