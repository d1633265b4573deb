<!DOCTYPE html>
<html><head><title>tilda</title><link rel="stylesheet" href="/skin/style.css"></head><body>
<form method="post"><a href="/">Playlists</a> <a href="/settings/list">Settings</a>
${player.playerState} ${player.time} ${(player.latestFile.name)!}
<button formaction="/player/pause">Pause</button><button formaction="/player/unPause">Resume</button><button formaction="/player/stop">Stop</button></form>
<#if search??><form action="/search"><input name="query"><button>Search</button></form></#if>
