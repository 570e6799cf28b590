// Stand-in for the report host's game-parameter plug-in interface.
package com.eltator.reportbus;

import java.util.HashMap;

public interface IGameParam {

    HashMap<String, String> getGameParams();
}
