<#include "header.ftlh">
<form method="post" action="/playlist/new"><button>New playlist</button></form>
<#list playlists as playlist>
<form method="post" action="/playlist/delete"><h2>${playlist.name}</h2><input type="hidden" name="playlistId" value="${playlist.id.value?c}">
<#if !playlist.current && !playlist.permanent><button>Delete</button></#if></form>
<#list playlist.lazyEntries as entry>
<form method="post"><input type="hidden" name="entryId" value="${entry.id.value?c}"><a href="/song/view?songId=${entry.lazySong.id.value?c}">${entry.lazySong.name}</a>
<button formaction="/playlist/play">Play</button><button formaction="/playlist/remove">Remove</button></form>
</#list>
</#list>
