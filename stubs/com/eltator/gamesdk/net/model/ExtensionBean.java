// Stand-in for the game SDK's extension payload; nothing in this project reads it.
package com.eltator.gamesdk.net.model;

public class ExtensionBean {
}
