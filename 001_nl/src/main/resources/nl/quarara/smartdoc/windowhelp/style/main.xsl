<?xml version="1.0" encoding="UTF-8"?>
<!--
  Help pages for nl.quarara.smartdoc.windowhelp.Browser. The Browser transforms one element of the
  smartdoc XML with the parameter action:
    smartdoc-panel          a panel: title, body, listings, tables and images
    smartdoc-section-index  a section: title and links to its sections and panels
    smartdoc-main-index     the root: title and links to all sections and panels
  Internal links: axe://smartdoc?action=smartdoc_id&id=ID and axe://smartdoc?action=smartdoc_main_index.
  In a body, <link ref="ID"/> links to the element with that id (its text is the target's name), and
  <listing type="java|xml"> is marked up by JavaCodeWrapper or XMLWrapper.
-->
<xsl:stylesheet version="1.0"
    xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:util="xalan://nl.quarara.smartdoc.common.Util"
    xmlns:javacode="xalan://nl.quarara.smartdoc.common.JavaCodeWrapper"
    xmlns:xmlcode="xalan://nl.quarara.smartdoc.common.XMLWrapper"
    exclude-result-prefixes="util javacode xmlcode">

  <xsl:output method="html"/>
  <xsl:param name="action"/>

  <xsl:template match="/">
    <xsl:apply-templates select="*"/>
  </xsl:template>

  <xsl:template match="*">
    <html>
      <body>
        <h1><xsl:value-of select="title"/></h1>
        <xsl:choose>
          <xsl:when test="$action='smartdoc-panel'">
            <xsl:apply-templates select="body|listing|table|img|icon" mode="body"/>
          </xsl:when>
          <xsl:otherwise>
            <xsl:apply-templates select="." mode="index"/>
          </xsl:otherwise>
        </xsl:choose>
        <xsl:if test="$action!='smartdoc-main-index'">
          <p><a href="axe://smartdoc?action=smartdoc_main_index">Contents</a></p>
        </xsl:if>
      </body>
    </html>
  </xsl:template>

  <!-- index: nested list of links; the section index shows one level, the main index all -->
  <xsl:template match="*" mode="index">
    <xsl:if test="section|panel">
      <ul>
        <xsl:for-each select="section|panel">
          <li>
            <a href="axe://smartdoc?action=smartdoc_id&amp;id={util:encode(string(@id))}"><xsl:value-of select="title"/></a>
            <xsl:if test="$action='smartdoc-main-index'">
              <xsl:apply-templates select="." mode="index"/>
            </xsl:if>
          </li>
        </xsl:for-each>
      </ul>
    </xsl:if>
  </xsl:template>

  <!-- panel content: HTML markup in a body is copied as it is -->
  <xsl:template match="body" mode="body">
    <xsl:apply-templates mode="body"/>
  </xsl:template>

  <xsl:template match="*" mode="body">
    <xsl:copy>
      <xsl:copy-of select="@*"/>
      <xsl:apply-templates mode="body"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="link" mode="body">
    <a href="axe://smartdoc?action=smartdoc_id&amp;id={util:encode(string(@ref))}"><xsl:value-of select="util:getName(., string(@ref))"/></a>
  </xsl:template>

  <xsl:template match="img|icon" mode="body">
    <img src="{@src}" alt="{@alt}"/>
  </xsl:template>

  <xsl:template match="table" mode="body">
    <p><b><xsl:value-of select="@name"/></b></p>
    <table border="1">
      <xsl:apply-templates mode="body"/>
    </table>
  </xsl:template>

  <xsl:template match="listing" mode="body">
    <p><b><xsl:value-of select="util:getDisplayName(string(@name))"/></b></p>
    <p>
      <tt>
        <xsl:choose>
          <xsl:when test="@type='xml'">
            <xsl:apply-templates select="xmlcode:wrap(.)/node()" mode="code"/>
          </xsl:when>
          <xsl:otherwise>
            <xsl:apply-templates select="javacode:wrap(.)/node()" mode="code"/>
          </xsl:otherwise>
        </xsl:choose>
      </tt>
    </p>
  </xsl:template>

  <!-- marker elements of a wrapped listing -->
  <xsl:template match="br" mode="code"><br/></xsl:template>
  <xsl:template match="tab" mode="code">&#160;&#160;&#160;&#160;</xsl:template>
  <xsl:template match="keyword|tag" mode="code">
    <font color="#7f0055"><b><xsl:value-of select="."/></b></font>
  </xsl:template>
  <xsl:template match="method|attribute" mode="code">
    <font color="#000080"><xsl:value-of select="."/></font>
  </xsl:template>
  <xsl:template match="string|char" mode="code">
    <font color="#2a00ff"><xsl:value-of select="."/></font>
  </xsl:template>
  <xsl:template match="comment|element-def" mode="code">
    <font color="#3f7f5f"><i><xsl:value-of select="."/></i></font>
  </xsl:template>

</xsl:stylesheet>
