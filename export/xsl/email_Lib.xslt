<?xml version="1.0" encoding="UTF-8"?>
<!-- Body shared by the e-mail templates: the mail's title, then one table row per property of
     the e-mail's xml (<properties><name>value</name>...</properties>), with the property's
     attributes (<reporter name email/>). A template imports it and sets the title. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8" indent="yes"/>
  <xsl:param name="title" select="'Notification'"/>
  <xsl:template match="/">
    <html>
      <head>
        <title><xsl:value-of select="$title"/></title>
      </head>
      <body>
        <h1><xsl:value-of select="$title"/></h1>
        <table>
          <xsl:for-each select="/*/*">
            <tr>
              <th><xsl:value-of select="local-name()"/></th>
              <td>
                <xsl:value-of select="."/>
                <xsl:for-each select="@*">
                  <div><xsl:value-of select="concat(local-name(), '=', .)"/></div>
                </xsl:for-each>
              </td>
            </tr>
          </xsl:for-each>
        </table>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
