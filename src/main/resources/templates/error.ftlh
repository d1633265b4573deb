<#include "header.ftlh">
<h1>Error</h1>
<p>${message}</p>
