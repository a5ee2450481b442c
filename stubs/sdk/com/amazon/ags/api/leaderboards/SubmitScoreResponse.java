// Stand-in for Amazon GameCircle (a game service no reachable registry serves), under the
// obfuscated names the code calls: the answer to a score sent.
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.RequestResponse;

public interface SubmitScoreResponse extends RequestResponse {
}
